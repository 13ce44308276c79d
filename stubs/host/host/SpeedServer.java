package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the speed-test servers, on loopback: websocket /wsping echoes each ping, /wsdown2
 * answers "size-count" with count binary chunks of size bytes, /wsup2 answers each binary chunk
 * with {"datasize": bytes received so far}; on a plain and a TLS port (the keystore that the
 * stub.keystore property names). Beside it, the TCP sink on port 5001 reads and drops all it gets.
 * Started once per JVM; the ports are in the system properties stub.ws.port and stub.wss.port.
 */
public final class SpeedServer extends WebSocketServer {
    public static final String HOST = "127.0.0.1";
    public static final int TCP_SINK_PORT = 5001;

    public SpeedServer(int port) {
        super(new InetSocketAddress(HOST, port));
        setReuseAddr(true);
    }

    public static synchronized void startOnce() throws Exception {
        if (System.getProperty("stub.ws.port") != null) return;
        System.setProperty("stub.ws.port", "" + startServer(null));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "stubpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(factory.getKeyManagers(), null, null);
        System.setProperty("stub.wss.port", "" + startServer(tls));
        startTcpSink();
    }

    private static int startServer(SSLContext tls) throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            port = probe.getLocalPort();
        }
        SpeedServer server = new SpeedServer(port);
        if (tls != null) server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        server.setDaemon(true);
        server.start();
        return port;
    }

    private static void startTcpSink() throws Exception {
        ServerSocket sink = new ServerSocket(TCP_SINK_PORT, 50, InetAddress.getByName(HOST));
        daemon(() -> {
            while (true) {
                Socket socket = sink.accept();
                daemon(() -> {
                    try (InputStream in = socket.getInputStream()) {
                        byte[] buffer = new byte[65536];
                        while (in.read(buffer) >= 0) { }
                    }
                });
            }
        });
    }

    interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) { }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(0L);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (conn.getResourceDescriptor().equals("/wsping")) {
            conn.send(message);
        } else if (conn.getResourceDescriptor().equals("/wsdown2")) {
            String[] request = message.split("-");
            byte[] chunk = new byte[Integer.parseInt(request[0])];
            for (int i = Integer.parseInt(request[1]); i > 0; i--) {
                conn.send(chunk);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        if (conn.getResourceDescriptor().equals("/wsup2")) {
            long received = (Long) conn.getAttachment() + message.remaining();
            conn.setAttachment(received);
            conn.send("{\"datasize\":\"" + received + "\"}");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}

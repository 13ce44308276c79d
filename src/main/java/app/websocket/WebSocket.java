/*
 * Wraps a Java-WebSocket client behind a small blocking API: init builds the client and picks TLS
 * for wss URIs, addListener sets the single callback, connect blocks for up to timeoutSeconds, and
 * the send methods pass data on. Calls must come in that order, since connect and the send methods
 * use client, which init creates, and incoming messages go to listener, so a message that arrives
 * before addListener finds it null.
 */
package app.websocket;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import app.speedtest.TaskCallback;

/**
 * A websocket client over Java-WebSocket. Text messages go to the listener's onText, binary ones
 * to its onData, both on the connection's reader thread. wss trusts what the JVM's trust store
 * trusts.
 */
public final class WebSocket {
    public final URI uri;
    public final int timeoutSeconds;
    public TaskCallback listener;
    public WebSocketClient client;

    public WebSocket(URI uri, int timeoutSeconds) {
        this.uri = uri;
        this.timeoutSeconds = timeoutSeconds;
    }

    public void init() {
        this.client = new WebSocketClient(this.uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                // listener is read as each message arrives, so a later addListener changes where
                // messages go.
                listener.onText(text);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies only the remaining bytes, from the buffer's position to its limit, and
                // get advances that position.
                byte[] chunk = new byte[bytes.remaining()];
                bytes.get(chunk);
                listener.onData(chunk);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // Only the exact lowercase scheme wss selects the TLS socket factory; ws and any other
        // scheme keep a plain socket.
        if ("wss".equals(this.uri.getScheme())) {
            this.client.setSocketFactory(SSLSocketFactory.getDefault());
        }
    }

    public void addListener(TaskCallback listener) {
        this.listener = listener;
    }

    public void connect() throws WebSocketException {
        try {
            // connectBlocking returns false when the handshake fails or the timeout passes; that
            // case and an interruption both surface as WebSocketException.
            if (!this.client.connectBlocking(this.timeoutSeconds, TimeUnit.SECONDS)) {
                throw new WebSocketException("Could not connect to " + this.uri, null);
            }
        } catch (InterruptedException e) {
            throw new WebSocketException("Interrupted while connecting to " + this.uri, e);
        }
    }

    public void sendText(String text) {
        this.client.send(text);
    }

    public void sendBinary(byte[] data) {
        this.client.send(data);
    }

    // Only the close frame is sent as such; it closes the connection.
    public void send(WebSocketOptions options) {
        if (options.opcode == 8) {
            this.client.close();
        }
    }
}

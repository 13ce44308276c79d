package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, on loopback. GET ca/api.php?t=initRequest answers the user
 * (ip of the request, num from the clock, an empty string), the ISP and the servers of its data
 * file, each pointed at the stub speed-test server's ports. POST ca/api.php?t=storeOnServer keeps
 * the posted report and answers its id and result URL; GET ca/result.php?id=N serves it back.
 */
public final class ApiServer {
    public final HttpServer server;
    public final String dataFile;
    public final List<String> reports = new ArrayList<>();

    public ApiServer(String dataFile) throws IOException {
        this.dataFile = dataFile;
        this.server = HttpServer.create(new InetSocketAddress(SpeedServer.HOST, 0), 0);
        this.server.createContext("/ca/api.php", this::api);
        this.server.createContext("/ca/result.php", this::result);
        this.server.start();
    }

    /** The base URL the app's api.url setting takes. */
    public String url() {
        return "http://" + SpeedServer.HOST + ":" + this.server.getAddress().getPort() + "/";
    }

    public void stop() {
        this.server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getQuery();
            if (query.startsWith("t=initRequest")) {
                JSONObject reply = new JSONObject(new String(Files.readAllBytes(Paths.get(this.dataFile)), StandardCharsets.UTF_8));
                JSONObject user = new JSONObject();
                user.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                user.put("num", System.currentTimeMillis() / 1000);
                user.put("string", "");
                reply.put("user", user);
                for (String key : new String[] {"server_isp", "server_internet"}) {
                    if (reply.has(key)) pointAtSpeedServer(reply.getJSONObject(key));
                }
                for (String key : new String[] {"server_multi", "servers"}) {
                    JSONArray list = reply.optJSONArray(key);
                    for (int i = 0; list != null && i < list.length(); i++) pointAtSpeedServer(list.getJSONObject(i));
                }
                send(exchange, 200, reply.toString());
            } else if (query.startsWith("t=storeOnServer")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String report = URLDecoder.decode(body.substring(body.indexOf("json=") + 5), "UTF-8");
                int id;
                synchronized (this.reports) {
                    this.reports.add(report);
                    id = this.reports.size();
                }
                JSONObject reply = new JSONObject();
                reply.put("id", "" + id);
                reply.put("result_url", url() + "ca/result.php?id=" + id);
                send(exchange, 200, reply.toString());
            } else {
                send(exchange, 404, "");
            }
        } catch (Exception e) {
            send(exchange, 500, "");
        }
    }

    private void result(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int id = query == null ? 0 : Integer.parseInt(query.replace("id=", ""));
        synchronized (this.reports) {
            if (id < 1 || id > this.reports.size()) send(exchange, 404, "");
            else send(exchange, 200, this.reports.get(id - 1));
        }
    }

    private static void pointAtSpeedServer(JSONObject server) throws Exception {
        server.put("port_http", Integer.parseInt(System.getProperty("stub.ws.port")));
        server.put("port_https", Integer.parseInt(System.getProperty("stub.wss.port")));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

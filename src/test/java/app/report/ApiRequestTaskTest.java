/*
 * Feeds ApiRequestTask the bodies the API may answer with and checks the message its handler
 * receives. Most tests call onPostExecute directly with a body, which skips the network. The init
 * reply starts from the stub API file with a user block added. One test runs doInBackground
 * against a local stub server to check that the report is posted.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.ApiServer;

/**
 * The replies ApiRequestTask branches on, as the API may send them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {
    /**
     * The last message the handler received; reply reads its type.
     */
    private Message delivered;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            delivered = msg;
        }
    };

    private String reply(String type, String body) {
        // Calling onPostExecute directly parses the body as if the request had returned it.
        new ApiRequestTask(new ResultReporter(), "get", type, "", this.handler).onPostExecute(body);
        return this.delivered.getData().getString("type");
    }

    private JSONObject initReply(long num) throws Exception {
        JSONObject reply = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/api.json")), "UTF-8"));
        // num is a Unix time in seconds, and the tests vary it to control whether user_string is
        // kept.
        reply.put("user", new JSONObject().put("ip", "127.0.0.1").put("num", num).put("string", "abc"));
        return reply;
    }

    @Test
    public void initReplyWithoutAnIspPutsNeutralIspValues() throws Exception {
        JSONObject reply = initReply(System.currentTimeMillis() / 1000);
        // Without isp the reply still counts as init, with isp_id 0 and an empty iperf host. The
        // server counts, 3 and 2, come from the stub file.
        reply.remove("isp");
        assertEquals("initRequest", reply("initRequest", reply.toString()));
        assertEquals(0, this.delivered.getData().getInt("isp_id"));
        assertEquals("", this.delivered.getData().getString("ip_iperf"));
        assertEquals("abc", this.delivered.getData().getString("user_string"));
        assertEquals(3, this.delivered.getData().getInt("server_count"));
        assertEquals(2, this.delivered.getData().getInt("m_server_count"));
    }

    @Test
    public void initReplyFromLongAgoDropsTheUserString() throws Exception {
        // A num more than 1219124 seconds old, with a minute to spare, drops user_string, while
        // isp_id 7 from the stub file is kept.
        reply("initRequest", initReply(System.currentTimeMillis() / 1000 - 1219124 - 60).toString());
        assertEquals("", this.delivered.getData().getString("user_string"));
        assertEquals(7, this.delivered.getData().getInt("isp_id"));
    }

    @Test
    public void initReplyMissingARequiredKeyBecomesInitRequestFail() throws Exception {
        JSONObject reply = initReply(System.currentTimeMillis() / 1000);
        reply.remove("server_internet");
        // Both a missing required key and an empty body become initRequestFail instead of an
        // exception.
        assertEquals("initRequestFail", reply("initRequest", reply.toString()));
        assertEquals("initRequestFail", reply("initRequest", ""));
    }

    @Test
    public void emptyStoreAnswerStillReachesTheHandlerWithEmptyIds() {
        // An empty store answer still sends storeOnServer, with an empty id and an empty url.
        assertEquals("storeOnServer", reply("storeOnServer", ""));
        assertEquals("", this.delivered.getData().getString("result_id"));
        assertEquals("", this.delivered.getData().getString("result_url"));
        // A task made without a handler delivers nothing.
        new ApiRequestTask(new ResultReporter(), "post", "storeOnServer", "", null).onPostExecute("");
    }

    @Test
    public void typeAndMethodBuiltAtRunTimeStillPostTheReportToItsUrl() throws Exception {
        ApiServer api = new ApiServer("stubs/host/api.json");
        // The task takes its base URL from this property, which points it at the stub server.
        System.setProperty("api.url", api.url());
        // Type and method are built at run time, so they are not the same objects as any string
        // literal. The task must compare them by value to choose the POST branch.
        String type = new StringBuilder("storeOn").append("Server").toString();
        String method = new StringBuilder("po").append("st").toString();
        // doInBackground runs on the test thread, so the answer comes back directly.
        String answer = new ApiRequestTask(new ResultReporter(), method, type, "{\"lan\":{}}", this.handler).doInBackground(new Boolean[] {false});
        api.stop();
        assertTrue(answer, answer.contains("\"id\":\"1\""));
        // The stub server records the posted body exactly as it was sent.
        assertEquals("{\"lan\":{}}", api.reports.get(0));
    }

    @Test
    public void storeAnswerWithoutAUrlKeepsTheIdAndAnEmptyUrl() {
        // A trailing newline and a missing url field still give the id, with the url empty.
        assertEquals("storeOnServer", reply("storeOnServer", "{\"id\":\"42\"}\n"));
        assertEquals("42", this.delivered.getData().getString("result_id"));
        assertEquals("", this.delivered.getData().getString("result_url"));
    }
}

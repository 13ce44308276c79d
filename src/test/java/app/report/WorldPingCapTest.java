/*
 * Checks that the world-ping runner keeps at most five pings started at once and starts waiting
 * servers as others finish.
 */
package app.report;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.NetworkScanState;
import app.model.TestServer;
import testui.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class WorldPingCapTest {
    private static int started(NetworkScanState state) {
        int count = 0;
        for (TestServer server : state.settings.serverList) {
            if (server.started) count++;
        }
        return count;
    }

    @Test
    public void atMostFivePingsRunAtOnceAndDoneOnesFreeTheirSlots() throws Exception {
        NetworkScanState.instance = null;
        HostActivity.createState(RuntimeEnvironment.getApplication());
        NetworkScanState state = NetworkScanState.getInstance();
        int closedPort;
        // The port is taken and its socket closed straight away, so nothing listens there and no
        // ping can connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        for (int i = 0; i < 7; i++) {
            state.settings.serverList.add(new TestServer("127.0.0.1", closedPort, closedPort, "s" + i, "", "", "", 0.0, 0.0));
        }
        SpeedTestRunner runner = new SpeedTestRunner();
        runner.session = state;
        runner.startPendingTasks();
        // Of seven servers, five are started. A second call starts no more while none is done.
        assertEquals(5, started(state));
        runner.startPendingTasks();
        assertEquals(5, started(state));
        state.settings.serverList.get(0).done = true;
        state.settings.serverList.get(3).done = true;
        // Marking two servers done frees two slots, so the last two start. All seven then count as
        // started, done ones included.
        runner.startPendingTasks();
        assertEquals(7, started(state));
    }
}

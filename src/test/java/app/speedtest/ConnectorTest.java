/*
 * Runs the router speed test against a local speed server and checks which hosts it settles on and
 * what speeds it measures. In the first test the router has no TCP listener, so TCP moves to the
 * ISP's iperf host. In the second, UDP fails at once, and the test checks that the TCP phase still
 * runs. Each test waits up to 30 seconds on a latch that the connector's finished message counts
 * down.
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.NetworkScanState;
import app.model.SubnetCalculator;
import app.speedtest.sockets.Connector;
import app.speedtest.sockets.UdpTest;
import app.testui.TestMessageHandler;
import host.SpeedServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
    /** A router test on the session, as SpeedTestRunner sets one up; its end counts the latch down. */
    private static Connector connector(NetworkScanState session, CountDownLatch finished) {
        Connector connector = new Connector();
        connector.session = session;
        connector.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the finished value ends the wait; other messages pass through.
                if ("finished".equals(msg.getData().getString("value"))) finished.countDown();
            }
        };
        // A kind 3 handler aimed at the connector, so messages from its sub-tests move it to its
        // next phase.
        connector.listener = new TestMessageHandler(3);
        connector.listener.target = connector;
        return connector;
    }

    @Test
    public void udpThenTcpToTheRouterThenTcpToTheIspsIperfHostWhenTheRouterRefuses() throws Exception {
        SpeedServer.startOnce();
        NetworkScanState session = new NetworkScanState();
        // Nothing listens on 127.0.0.2:5001; the TCP sink of the ISP's iperf host is on 127.0.0.1.
        session.wifiNet.gateway = SubnetCalculator.ipToLong("127.0.0.2");
        session.iperfHost = "127.0.0.1";
        CountDownLatch finished = new CountDownLatch(1);
        Connector connector = connector(session, finished);
        connector.runPhase();
        // await returns false on timeout, which fails the test instead of hanging it.
        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // UDP stays on the gateway while TCP moves to the iperf host, and useFallback records the
        // switch.
        assertEquals("127.0.0.2", session.routerUdpServer);
        assertEquals("127.0.0.1", session.routerTcpServer);
        assertTrue(connector.useFallback);
        assertTrue("udp " + connector.udpSpeed, connector.udpSpeed > 0);
        assertTrue("tcp " + connector.tcpSpeed, connector.tcpSpeed > 0);
    }

    @Test
    public void aUdpTestThatCannotSendReportsFailedAndTheRouterTestGoesOnToTcp() throws Exception {
        SpeedServer.startOnce();
        NetworkScanState session = new NetworkScanState();
        session.wifiNet.gateway = SubnetCalculator.ipToLong("127.0.0.1");
        CountDownLatch finished = new CountDownLatch(1);
        Connector connector = connector(session, finished);
        // The UDP phase is this test's own.
        connector.primaryPhase = true;
        List<String> udpValues = new ArrayList<>();
        UdpTest udp = new UdpTest();
        udp.address = InetAddress.getByName("127.0.0.1");
        // More than one datagram can carry.
        udp.packetSize = 65536;
        udp.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                udpValues.add(msg.getData().getString("value"));
                // Each UDP message is recorded and also passed on to the connector's listener.
                connector.listener.handleMessage(msg);
            }
        };
        // run executes on the test thread and returns once the UDP test has given up.
        udp.run();
        // Exactly one message, failed, arrives, with no progress before it.
        assertEquals(List.of("failed"), udpValues);
        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // Failed UDP leaves its speed at 0, while TCP to the gateway still measures a speed.
        assertEquals(0, connector.udpSpeed);
        assertTrue("tcp " + connector.tcpSpeed, connector.tcpSpeed > 0);
    }
}

/*
 * Runs the router tests of a network scan in up to three steps: a UDP flood to the Wi-Fi gateway,
 * a TCP upload to either the gateway or the scan's iperfHost, then a "router" message with value
 * "finished". runPhase keeps its position in the primaryPhase and secondaryPhase flags and starts
 * at most one test thread per call. The started UdpTest or TcpTest reports to listener. Before
 * each test the chosen target is written to routerUdpServer or routerTcpServer of the shared
 * NetworkScanState.
 */
package app.speedtest.sockets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.NetworkScanState;
import app.model.SubnetCalculator;
import app.model.WifiNet;
import app.testui.TestMessageHandler;

import java.net.InetAddress;

public final class Connector {
    public TestMessageHandler listener;
    public NetworkScanState session;
    public Handler handler;
    public boolean primaryPhase;
    public boolean secondaryPhase;
    public boolean useFallback;
    public String address;
    public long udpSpeed;
    public long tcpSpeed;

    // First call starts the UDP test, second call the TCP test, the third reports "finished".
    // A phase that cannot be started moves straight on to the next one.
    public final void runPhase() {
        boolean primaryStarted = this.primaryPhase;
        NetworkScanState state = session;
        if (primaryStarted) {
            boolean secondaryStarted = this.secondaryPhase;
            if (secondaryStarted) {
                reportFinished();
            } else {
                this.secondaryPhase = true;
                // useFallback picks the scan's iperfHost over the gateway; a null or empty
                // iperfHost skips the TCP test.
                if (this.useFallback) {
                    String ispName = state.iperfHost;
                    if (ispName != null && ispName.length() > 0) {
                        try {
                            String fallbackHost = state.iperfHost;
                            // The TCP target host is written to state.routerTcpServer before the test
                            // thread starts.
                            state.routerTcpServer = fallbackHost;
                            TcpTest tcpTest = new TcpTest(fallbackHost);
                            tcpTest.durationMs = 5000;
                            tcpTest.handler = this.listener;
                            tcpTest.start();
                            return;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    WifiNet wifiNet = state.wifiNet;
                    // Without a WifiNet or with a gateway of 0 or below, no TCP test starts and the
                    // next call reports finished.
                    if (wifiNet != null && wifiNet.gateway > 0) {
                        // The numeric gateway is turned into the address string that TcpTest
                        // connects to on port 5001.
                        this.address = SubnetCalculator.longToIpFormatted(wifiNet.gateway);
                        try {
                            String routerAddress = this.address;
                            state.routerTcpServer = routerAddress;
                            TcpTest tcpTest = new TcpTest(routerAddress);
                            tcpTest.durationMs = 5000;
                            tcpTest.handler = this.listener;
                            tcpTest.start();
                            return;
                        } catch (Exception e) {
                        }
                    }
                }
                // Reached only when no TCP test started; the recursive call then finds both flags
                // set and reports finished.
                runPhase();
            }
        } else {
            this.primaryPhase = true;
            WifiNet wifiNet = state.wifiNet;
            if (wifiNet != null && wifiNet.gateway > 0) {
                this.address = SubnetCalculator.longToIpFormatted(wifiNet.gateway);
                try {
                    // A name that fails to resolve is caught and moves on to the TCP phase;
                    // routerUdpServer is only set after resolving succeeds.
                    InetAddress target = InetAddress.getByName(this.address);
                    state.routerUdpServer = this.address;
                    UdpTest udpTest = new UdpTest();
                    udpTest.address = target;
                    udpTest.durationMs = 5000;
                    udpTest.handler = this.listener;
                    udpTest.start();
                    return;
                } catch (Exception e) {
                }
            }
            // The recursion goes at most two levels deep: into the TCP phase, then to finished.
            runPhase();
        }
    }

    public final void reportFinished() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("type", "router");
        bundle.putString("value", "finished");
        message.setData(bundle);
        // Sent through handler, not listener, and handled on the caller's thread.
        this.handler.handleMessage(message);
    }
}

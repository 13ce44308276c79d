/*
 * Runs one LAN scan by hand through a MessageForwarder and its MessageTask steps, with the ARP
 * table read from a temp file named by the lan.arp.table property. Mode 0 steps repeat until the
 * forwarder marks the network scanned; mode 2 steps run before and after, and finish() ends the
 * scan. The checks are that every address of a 256-host network is listed, that only a resolved
 * device inside the network becomes a MAC-IP pair, and that exactly one finished message goes out.
 */
package lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.MacIpPair;
import app.model.NetworkScanState;
import app.model.SubnetCalculator;

@RunWith(RobolectricTestRunner.class)
public class LanScanTest {
    @Test
    public void theScanProbesEveryHostThenAddsOnlyResolvedDevicesOfTheNetworkAndFinishesOnce() throws Exception {
        File table = File.createTempFile("arp", ".txt");
        table.deleteOnExit();
        Files.write(table.toPath(), List.of("IP address HW type Flags HW address Mask Device",
                "127.0.0.9 0x1 0x2 b8:27:eb:00:00:09 * wlan0",
                "127.0.0.10 0x1 0x0 00:00:00:00:00:00 * wlan0",
                "127.0.1.5 0x1 0x2 00:50:56:00:01:05 * wlan0"));
        System.setProperty("lan.arp.table", table.getPath());
        NetworkScanState session = new NetworkScanState();
        session.wifiNet.networkStart = SubnetCalculator.ipToLong("127.0.0.0");
        session.wifiNet.hostCount = 256;
        List<String> messages = new ArrayList<>();
        MessageForwarder fwd = new MessageForwarder();
        fwd.session = session;
        fwd.pollTimer = new Timer();
        fwd.scanTimer = new Timer();
        fwd.cleanupTimer = new Timer();
        fwd.hosts = new ArrayList<>();
        fwd.addresses = new ArrayList<>();
        fwd.results = new ArrayList<>();
        fwd.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.getData().getString("type") + "/" + msg.getData().getString("value"));
            }
        };
        // A mode 2 step before any probing sends nothing.
        new MessageTask(fwd, 2).run();
        assertEquals(0, messages.size());
        while (!fwd.scanned) new MessageTask(fwd, 0).run();
        assertEquals(256, fwd.hosts.size());
        // The host list runs upward from the network start, so index 255 is 127.0.0.255.
        assertEquals("127.0.0.255", fwd.hosts.get(255));
        new MessageTask(fwd, 2).run();
        new MessageTask(fwd, 2).run();
        fwd.finish();
        // Two more mode 2 steps and finish() still give a single finished message.
        assertEquals(List.of("lanscan/finished"), messages);
        assertEquals(1, session.macIpList.size());
        assertEquals("b8:27:eb:00:00:09", ((MacIpPair) session.macIpList.get(0)).mac);
        assertTrue(fwd.complete);
    }
}

package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Stand-in for the phone's network, on Robolectric's shadows: Wi-Fi connected to the loopback
 * network 127.0.0.0/24 (address and gateway 127.0.0.1), three networks in range, and an ARP
 * table (the lan.arp.table setting) that lists three devices of that network. wifiOff turns the
 * active network to mobile data.
 */
public final class Device {
    public static final String SSID = "LoopbackNet";
    public static final String[][] ARP = {
            {"127.0.0.2", "b8:27:eb:12:34:56"}, {"127.0.0.3", "00:50:56:aa:bb:cc"}, {"127.0.0.4", "02:11:22:33:44:55"}};

    public static void connectWifi(Context context) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID("02:00:7f:00:00:01");
        shadowOf(info).setLinkSpeed(433);
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // First octet in the low byte: 127.0.0.1 and 255.255.255.0.
        dhcp.ipAddress = 0x0100007f;
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        List<ScanResult> results = new ArrayList<>();
        results.add(network(SSID, "02:00:7f:00:00:01", -45, 5180));
        results.add(network("Neighbour", "02:00:7f:00:00:02", -70, 2437));
        results.add(network("Cafe", "02:00:7f:00:00:03", -82, 2412));
        shadowOf(wifi).setScanResults(results);
        activeNetwork(context, ConnectivityManager.TYPE_WIFI);
        StringBuilder arp = new StringBuilder("IP address       HW type     Flags       HW address            Mask     Device\n");
        for (String[] entry : ARP) {
            arp.append(entry[0]).append("  0x1  0x2  ").append(entry[1]).append("  *  wlan0\n");
        }
        File table = File.createTempFile("arp", ".txt");
        table.deleteOnExit();
        Files.write(table.toPath(), arp.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("lan.arp.table", table.getPath());
    }

    /**
     * Only the active network type changes to mobile data. The Wi-Fi connection info, DHCP info
     * and scan results set by connectWifi stay in place, whereas a phone whose Wi-Fi is off
     * reports no connected Wi-Fi network.
     */
    public static void wifiOff(Context context) {
        activeNetwork(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static void activeNetwork(Context context, int type) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ScanResult network(String ssid, String bssid, int level, int frequency) {
        ScanResult result = ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", level, frequency);
        result.timestamp = 1000L;
        result.centerFreq0 = frequency;
        result.centerFreq1 = 0;
        result.channelWidth = ScanResult.CHANNEL_WIDTH_20MHZ;
        return result;
    }
}

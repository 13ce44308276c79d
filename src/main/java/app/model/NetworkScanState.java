/*
 * Holds, for the whole process, the results and settings gathered during a network scan, reached
 * through the single instance that getInstance creates on first use. All fields are public and
 * mutable, and other code reads and writes them directly. Only getInstance is synchronized; access
 * to the fields is not. The constructor gives wifiNet empty defaults, and addMacIp keeps macIpList
 * free of duplicate ips.
 */
package app.model;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.List;

import app.report.ResultReporter;

public final class NetworkScanState {
    /**
     * getInstance assigns this on its first call; because the field is public, it can also be
     * replaced directly.
     */
    public static NetworkScanState instance;
    public boolean locationGranted = false;
    public boolean termsAccepted = false;
    public String ssid = "";
    public String bssid = "";
    public int ispId;
    public int linkSpeed = -1;
    public int lastChannel = -1;
    public int frequency = -1;
    public int lastSpeed = -1;
    public String serial = "";
    public String boardVersion = "";
    public String resultId = "";
    /**
     * A raw list with no element type fixed here.
     */
    public final ArrayList routerList = new ArrayList();
    public final ArrayList macIpList = new ArrayList();
    public String iperfHost = "";
    public String ispUrl = "";
    public String ispTitle;
    public final ArrayList<ServerGroup> iperfHosts = new ArrayList<>();
    public String serverCountry = "";
    public String serverCity = "";
    public String ispDownSpeed = "";
    public String internetDownSpeed = "";
    public String lanDeviceCount = "";
    public String serverIp = "";
    public int routerUdpSpeed = 0;
    public int routerTcpSpeed = 0;
    public int testTime = 0;
    public String routerUdpServer = "";
    public String routerTcpServer = "";
    public String wanGateway = "";
    public String bestWorldPing = "";
    public String wifiNetworkCount = "";
    public String lanDns = "";
    public String macAddress = "";
    public TestSettings settings;
    public List<ScanResult> wifiNetworks;
    public WifiInfo wifiInfo;
    public DhcpInfo dhcpInfo;
    public WifiNet wifiNet;
    public ResultReporter reporter;
    public String ipAddress;
    public String ispSupportEmail;
    public MacVendorDatabase macVendorDb;
    public String networkType = "";
    public String resultUrl;
    public final ArrayList<String> logLines = new ArrayList<>();

    /**
     * Gives every wifiNet field a zero or empty value, so its string fields start empty rather
     * than null.
     */
    public NetworkScanState() {
        this.wifiNet = new WifiNet();
        this.wifiNet.macAddress = "";
        this.wifiNet.gateway = 0L;
        this.wifiNet.ipAddress = 0L;
        this.wifiNet.bssid = "";
        this.wifiNet.networkStart = 0L;
        this.wifiNet.hostCount = 0L;
        this.wifiNet.prefixLength = 0;
        this.wifiNet.gatewayAddress = "";
        new ArrayList();
        this.macIpList.clear();
    }

    /**
     * Synchronized so that two threads making the first call together still get one shared
     * instance.
     */
    public static synchronized NetworkScanState getInstance() {
        if (instance == null) {
            instance = new NetworkScanState(); }
        return instance;
    }

    // Adds the pair unless an entry with the same ip is already listed.
    public final void addMacIp(String mac, String ip) {
        int index = 0;
        while (true) {
            if (index < this.macIpList.size()) {
                if (((MacIpPair)this.macIpList.get( index )).ip.equals( ip )) {
                    break; }
                else {
                    index++; }}
            else {
                MacIpPair objMacIp = new MacIpPair();
                objMacIp.mac = mac;
                objMacIp.ip = ip;
                this.macIpList.add( objMacIp );
                break; }}
    }
}

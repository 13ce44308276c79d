package app.model;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.List;

import app.report.ResultReporter;

/**
 * Shared, mutable results of one network scan. Fields are public and unsynchronized. Strings start
 * as "" and the radio readings start at -1.
 */
public final class NetworkScanState {
    public static NetworkScanState instance;
    public boolean connected = false;
    public boolean busy = false;
    public String dnsServer = "";
    public String dnsSearch = "";
    public int signalLevel;
    public int lastRssi = -1;
    public int lastChannel = -1;
    public int lastFrequency = -1;
    public int lastSpeed = -1;
    public String serial = "";
    public String boardVersion = "";
    public String externalIp = "";
    public final ArrayList routerList = new ArrayList();
    public final ArrayList macIpList = new ArrayList();
    public String ispName = "";
    public String ispUrl = "";
    public String ssid;
    public final ArrayList<ServerGroup> hostList = new ArrayList<>();
    public String serverCountry = "";
    public String serverCity = "";
    public String serverTitle = "";
    public String serverUrl = "";
    public String serverHost = "";
    public String serverIp = "";
    public int pingMin = 0;
    public int pingAvg = 0;
    public int pingMax = 0;
    public String wanType = "";
    public String wanMask = "";
    public String wanGateway = "";
    public String lanMask = "";
    public String lanGateway = "";
    public String lanDns = "";
    public String macAddress = "";
    public TestSettings settings;
    public List<ScanResult> dnsServers;
    public WifiInfo wifiInfo;
    public DhcpInfo dhcpInfo;
    public WifiNet wifiNet;
    public ResultReporter locationData;
    public String ipAddress;
    public String gatewayIp;
    public MacVendorDatabase macVendorDb;
    public String hostname = "";
    public String localIp;
    public final ArrayList<String> logLines = new ArrayList<>();

    /**
     * WifiNet starts with empty strings and zero addresses, so none of its fields is null.
     */
    public NetworkScanState() {
        this.wifiNet = new WifiNet();
        this.wifiNet.mac = "";
        this.wifiNet.ip = 0L;
        this.wifiNet.myIp = 0L;
        this.wifiNet.subnet = "";
        this.wifiNet.baseIp = 0L;
        this.wifiNet.ipCount = 0L;
        this.wifiNet.bitmask = 0;
        this.wifiNet.lan = "";
        new ArrayList();
        this.macIpList.clear();
    }

    /**
     * Synchronized so that concurrent first callers all get the same instance.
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
                // The scan is linear and matches on ip only. A later pair with a known ip is
                // dropped even if its mac differs. Every element must be a MacIpPair with a
                // non-null ip.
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

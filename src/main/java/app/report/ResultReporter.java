/*
 * Talks to the web API for a scan session in two steps. requestInit sends the app's version and
 * the session's country as an initRequest, whose parsed answer goes to handler and sets userNum.
 * sendReport then gathers the test results into one JSON object and posts it as storeOnServer. The
 * object has sections for the API call, device, ISP and internet tests, LAN hosts, world ping,
 * Wi-Fi scan and router test. Each section is built in its own try block, so a failing section is
 * logged and left out while the rest is still sent; several sections also write summary strings
 * back into the session.
 */
package app.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

import logging.Log2;
import app.model.MacIpPair;
import app.model.NetworkScanState;
import app.model.ServerGroup;
import app.model.TestServer;
import app.speedtest.sockets.Connector;

public final class ResultReporter {
    /**
     * Must be set before requestInit, which reads the package version through it.
     */
    public Context context;
    /**
     * Filled from the initRequest answer, and only when handler is set. It stays 0 until then and
     * is sent as api_time.
     */
    public int userNum;
    /**
     * appHash is sent but never computed here; appVersion is refreshed by each requestInit.
     */
    public int appHash, appVersion;
    /**
     * Receives both the initRequest and the storeOnServer Bundle. When null, both answers are
     * discarded.
     */
    public Handler handler;

    /**
     * Returns at once, and the answer arrives later on handler, so userNum is set only after that
     * answer has been handled.
     */
    public final void requestInit(NetworkScanState session) {
        try {
            // versionCode is the integer build number, not the visible version name.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the previous version code is kept
        }

        (new ApiRequestTask(this, "get", "initRequest",
                "&app_version=" + appVersion + "&app_hash=" + appHash + "&app_id=com.example.speedtest&app_mob=" + session.serverCountry,
                handler
        )).execute(new Boolean[]{false});
    }

    /**
     * Returns right after starting the upload; the stored id and URL reach handler later. A
     * section is put into api only after all its fields are written, so a failure drops the whole
     * section.
     */
    public final void sendReport(TestResults results) {
        int x = 0;

        JSONObject api = new JSONObject();
        try {
            JSONObject apiInfo = new JSONObject();

            // userNum as set by the last parsed initRequest answer, or 0 if none was parsed.
            apiInfo.put("api_time", userNum);
            apiInfo.put("mob", results.session.serverCountry);

            api.put("api", apiInfo);
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("api: " + sw.toString());
        }


        try {
            JSONObject deviceInfo = new JSONObject();
            String val;

            // Null Build fields are skipped, so their keys are absent rather than present with a
            // null value.
            if ((val = Build.MANUFACTURER) != null)
                deviceInfo.put("manufacturer", val);
            if ((val = Build.MODEL) != null)
                deviceInfo.put("model", val);
            if ((val = Build.BRAND) != null)
                deviceInfo.put("brand", val);
            if ((val = Build.DEVICE) != null)
                deviceInfo.put("device", val);
            if ((val = Build.PRODUCT) != null)
                deviceInfo.put("product", val);

            deviceInfo.put("sdk", Build.VERSION.SDK_INT);
            if ((val = Build.VERSION.BASE_OS) != null)
                deviceInfo.put("os", val);
            if ((val = Build.VERSION.CODENAME) != null)
                deviceInfo.put("codename", val);
            if ((val = Build.VERSION.RELEASE) != null)
                deviceInfo.put("release", val);

            // These two values are fixed strings, independent of appVersion and of the package
            // name.
            deviceInfo.put("app_id", "com.example.speedtest");
            deviceInfo.put("app_version", "3.01");
            deviceInfo.put("test_time", results.session.testTime);

            api.put("device", deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("device: " + sw.toString());

        }

// ISP
        try {
            // A test that did not run leaves out its section and leaves the session's download
            // string unchanged.
            if (results.ispTest != null) {
                JSONObject ispInfo = new JSONObject();

                ispInfo.put("test_server", (results.ispTest.result).host);
                ispInfo.put("down_speed", results.ispTest.result.downloadSpeed);
                ispInfo.put("up_speed", results.ispTest.result.uploadSpeed);
                ispInfo.put("ping_min", results.ispTest.result.minPing);
                ispInfo.put("ping_avg", results.ispTest.result.avgPing);
                ispInfo.put("ping_max", results.ispTest.result.maxPing);
                ispInfo.put("ping_jitter", results.ispTest.result.jitter);

                api.put("isp", ispInfo);

                // Divided by 1000 and rounded to a whole number: 45,678 becomes "46" and 400
                // becomes "0".
                results.session.ispDownSpeed = "" + Math.round(results.ispTest.result.downloadSpeed / 1000f);
            }

        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("isp: " + sw.toString());

        }

// Internet
        try {
            if (results.internetTest != null) {
                JSONObject internetInfo = new JSONObject();

                internetInfo.put("test_server", (results.internetTest.result).host);
                internetInfo.put("down_speed", results.internetTest.result.downloadSpeed);
                internetInfo.put("up_speed", results.internetTest.result.uploadSpeed);
                internetInfo.put("ping_min", results.internetTest.result.minPing);
                internetInfo.put("ping_avg", results.internetTest.result.avgPing);
                internetInfo.put("ping_max", results.internetTest.result.maxPing);
                internetInfo.put("ping_jitter", results.internetTest.result.jitter);

                api.put("internet", internetInfo);

                // Same rounding as the ISP value: 12,499 gives "12".
                results.session.internetDownSpeed = "" + Math.round(results.internetTest.result.downloadSpeed / 1000f);
            }

        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("internet: " + sw.toString());

        }

// Local Network
        try {
            JSONObject lanInfo = new JSONObject();
            // A null macIpList, or a null macVendorDb in the loop, throws and drops the whole lan
            // section.
            Iterator<MacIpPair> i = results.session.macIpList.iterator();
            int j = 0;

            while (i.hasNext()) {
                MacIpPair p = i.next();

                // Hosts are numbered in list order, so the first gets ip_0, mac_0 and vendor_0.
                lanInfo.put("ip_" + j, p.ip);
                lanInfo.put("mac_" + j, p.mac);
                lanInfo.put("vendor_" + j, results.session.macVendorDb.lookupVendor(p.mac));

                j++;

            }
            api.put("lan", lanInfo);

            // lanDeviceCount receives the number of LAN entries, which is "0" for an empty list. It is
            // left untouched when the section throws.
            x = j;
            results.session.lanDeviceCount = "" + x;
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("lan: " + sw.toString());

        }

// World Ping
        try {
            JSONObject worldPing = new JSONObject();

            Iterator<TestServer> i = results.session.settings.serverList.iterator();
            int j = 0;
            // -1 marks "no ping found yet", and negative pings are never taken. Pings of 40, -1
            // and 25 give 25. An empty list, or one with only negative pings, leaves "-1" in
            // bestWorldPing.
            float speedTcp = -1;
            while (i.hasNext()) {
                TestServer s = i.next();

                worldPing.put("hostname_" + j, s.hostname);
                // Every server is listed, including those with a negative ping; only the minimum
                // below ignores them.
                worldPing.put("ping_" + j, s.pingMs);
                worldPing.put("gps_lat_" + j, s.latitude);
                worldPing.put("gps_lng_" + j, s.longitude);

                // lowest non-negative ping
                if (speedTcp == -1 || s.pingMs < speedTcp) {
                    if (s.pingMs >= 0) {
                        speedTcp = s.pingMs;
                    }
                }


                j++;

            }

            api.put("worldping", worldPing);

            // Math.round turns 25.4 into "25" and 25.5 into "26"; -1 stays "-1".
            results.session.bestWorldPing = Math.round(speedTcp) + "";
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("worldping: " + sw.toString());

        }

// Local Wifi
        try {
            JSONObject wifiInfo = new JSONObject();
            int j = 0;

            // Iterates wifiNetworks in list order. A null list throws, dropping the wifi section
            // and leaving wifiNetworkCount unchanged.
            for (ScanResult r : results.session.wifiNetworks
            ) {
                wifiInfo.put("ssid_" + j, r.SSID);
                wifiInfo.put("bssid_" + j, r.BSSID);
                wifiInfo.put("frequency_" + j, r.frequency);
                wifiInfo.put("centerFreq0_" + j, r.centerFreq0);
                wifiInfo.put("centerFreq1_" + j, r.centerFreq1);
                wifiInfo.put("channelWidth_" + j, r.channelWidth);
                wifiInfo.put("level_" + j, r.level);
                wifiInfo.put("capabilities_" + j, r.capabilities);
                // Only Passpoint networks name an operator and venue; others write "".
                wifiInfo.put("operatorFriendlyName_" + j, Objects.toString(r.operatorFriendlyName, ""));
                wifiInfo.put("venueName_" + j, Objects.toString(r.venueName, ""));
                wifiInfo.put("timestamp_" + j, r.timestamp);

                j++;

            }

            api.put("wifi", wifiInfo);

            // wifiNetworkCount receives the number of scan results written.
            x = j;
            results.session.wifiNetworkCount = x + "";
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("wifi: " + sw.toString());

        }

// Router or dedicated server
        try {
            JSONObject routerInfo = new JSONObject();
            // A null routerTest throws at the first field access, so no router section is sent and
            // the session's router speeds keep their old values.
            Connector h = results.routerTest;
            NetworkScanState session = results.session;

            routerInfo.put("hostname", h.address);
            // udpSpeed goes under speed_mbps and tcpSpeed under speed_tcp_mbps.
            routerInfo.put("speed_mbps", results.routerTest.udpSpeed);
            routerInfo.put("speed_tcp_mbps", results.routerTest.tcpSpeed);

            routerInfo.put("server_udp", session.routerUdpServer);
            routerInfo.put("server_tcp", session.routerTcpServer);

            for (ServerGroup h2 : session.iperfHosts) {
                h2.getClass();
            }
            routerInfo.put("network_max_speed_mbps", session.linkSpeed);
            // The UDP and TCP speeds are truncated to int and kept in the session's routerUdpSpeed and
            // routerTcpSpeed.
            session.routerUdpSpeed = (int) results.routerTest.udpSpeed;
            // As with the UDP value, 93.9 becomes 93, not the 94 that Math.round would give.
            session.routerTcpSpeed = (int) results.routerTest.tcpSpeed;
            // These fields are written after the speed assignments. A failure here still leaves
            // the session's router speeds updated, but the section is not sent.
            routerInfo.put("network_ssid", session.ssid);
            routerInfo.put("network_bssid", session.bssid);
            routerInfo.put("network_wifi_freq", session.frequency);

            // Once this last section is attached, the whole api object is serialized and posted as
            // storeOnServer.
            api.put("router", routerInfo);
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log2.log("router: " + sw.toString());

        }
        (new ApiRequestTask(this, "post", "storeOnServer", api.toString(),
                handler
        )).execute(false);
    }
}

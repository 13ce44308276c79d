/*
 * Makes one full run, from granting location and picking all tests to the result screen, and lets
 * each test check one part of what that run left behind. The run happens in the first @Before
 * only; its outcome is kept in static fields, because JUnit builds a new instance for every test
 * and the base class opens a fresh app each time. During the run the progress rows are sampled at
 * every main-looper task; afterwards the last report the stub API stored is parsed and the intents
 * the three result buttons start are captured.
 */
package net.belmetro.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import app.model.NetworkScanState;
import app.model.TestServer;
import app.report.SpeedTestRunner;
import net.belmetro.ca.fragments.ResultFragment;
import net.belmetro.ca.fragments.TestProgressFragment;

/**
 * One whole run from the intro's start button, as a user makes it: location allowed, terms
 * accepted, start, then the result screen and its buttons. Each test checks one job of that run.
 */
public class WholeRunTest extends AppTestBase {
    /**
     * Parallel to CHECKS: index i is the same row in both, first its spinner and then its check.
     */
    static final int[] SPINNERS = {R.id.progressWorldPing, R.id.progressWifi, R.id.progressISP,
            R.id.progressInternet, R.id.progressLAN, R.id.progressRouter};
    static final int[] CHECKS = {R.id.checkWorldPing, R.id.checkWifi, R.id.checkISP,
            R.id.checkInternet, R.id.checkLAN, R.id.checkRouter};
    /**
     * Whether row i's spinner or check was ever visible during the run; once set, a flag stays
     * set.
     */
    static boolean[] spinnerSeen;
    static boolean[] checkSeen;
    /**
     * The shared state as the run left it; null means the run has not happened yet.
     */
    static NetworkScanState run;
    static SpeedTestRunner runner;
    static JSONObject report;
    /**
     * Number of reports the API holds after the run; the result id is expected to equal it.
     */
    static int storedCount;
    static String resultText;
    static List<Intent> buttonIntents;

    @Before
    public void runOnce() throws Exception {
        // Only the first test makes the run; later ones find it done and use the static results.
        if (run != null) return;
        click(R.id.configButton);
        // The permission is granted before the location button is clicked, so the button marks
        // location granted without asking and the Wi-Fi test stays in the run.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.homeLocation);
        click(R.id.homeAllTests);
        click(R.id.agreeCheckBox);
        click(R.id.startButton);
        spinnerSeen = new boolean[SPINNERS.length];
        checkSeen = new boolean[CHECKS.length];
        // Evaluated after every main-looper task, so short-lived rows are seen; the runner is kept
        // from the progress screen for the later checks.
        runUntil(() -> {
            if (activity.manager.current instanceof TestProgressFragment) {
                if (((TestProgressFragment) activity.manager.current).speedTest != null) {
                    runner = ((TestProgressFragment) activity.manager.current).speedTest;
                }
                for (int i = 0; i < SPINNERS.length; i++) {
                    spinnerSeen[i] |= shown(SPINNERS[i]);
                    checkSeen[i] |= shown(CHECKS[i]);
                }
            }
            return activity.manager.current instanceof ResultFragment;
        }, 240);
        run = state;
        storedCount = api.reports.size();
        // The last report stored is the one this run sent.
        report = new JSONObject(api.reports.get(storedCount - 1));
        resultText = ((TextView) activity.findViewById(R.id.resultSummary)).getText().toString();
        buttonIntents = new ArrayList<>();
        // Each button's started intent is taken right after its click, so the list holds open,
        // mail and share in that order.
        for (int button : new int[] {R.id.resultOpen, R.id.resultMail, R.id.resultShare}) {
            click(button);
            buttonIntents.add(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void everyProgressRowTurnsFromSpinnerToCheck() {
        for (int i = 0; i < SPINNERS.length; i++) {
            assertTrue("row " + i + " spinner", spinnerSeen[i]);
            assertTrue("row " + i + " check", checkSeen[i]);
        }
    }

    @Test
    public void worldPingMeasuresEachServerAndKeepsTheLowest() throws Exception {
        float lowest = Float.MAX_VALUE;
        for (TestServer server : run.settings.serverList) {
            // Each server must have finished with a ping of zero or more; the best world ping is
            // the lowest, rounded and kept as text.
            assertTrue(server.title, server.done && server.pingMs >= 0);
            lowest = Math.min(lowest, server.pingMs);
        }
        assertEquals(3, run.settings.serverList.size());
        assertEquals("" + Math.round(lowest), run.bestWorldPing);
        // The worldping section has four keys per server, so 12 keys give 3 servers.
        assertEquals(3, report.getJSONObject("worldping").length() / 4);
    }

    @Test
    public void ispAndInternetTestsRecordSpeedsAndAPing() throws Exception {
        for (String section : new String[] {"isp", "internet"}) {
            JSONObject speeds = report.getJSONObject(section);
            assertTrue(section, speeds.getLong("down_speed") > 0 && speeds.getLong("up_speed") > 0);
            // The minimum ping must be zero or more and no greater than the maximum.
            assertTrue(section, speeds.getDouble("ping_min") >= 0 && speeds.getDouble("ping_max") >= speeds.getDouble("ping_min"));
            assertEquals("127.0.0.1", speeds.getString("test_server"));
        }
        assertTrue(runner.ispTest.result.pingCount > 0 && runner.internetTest.result.pingCount > 0);
        assertEquals("ISP", runner.ispTest.result.label);
        assertEquals("Internet", runner.internetTest.result.label);
    }

    @Test
    public void lanScanListsTheDevicesWithTheirVendors() throws Exception {
        JSONObject lan = report.getJSONObject("lan");
        // Devices are numbered from 0; a device with no known vendor gets an empty vendor string,
        // as device 2 shows.
        assertEquals("127.0.0.2", lan.getString("ip_0"));
        assertEquals("Raspberry Pi Foundation", lan.getString("vendor_0"));
        assertEquals("VMware, Inc.", lan.getString("vendor_1"));
        assertEquals("02:11:22:33:44:55", lan.getString("mac_2"));
        assertEquals("", lan.getString("vendor_2"));
        assertEquals("3", run.lanDeviceCount);
    }

    @Test
    public void wifiScanPutsTheDevicesNetworksInTheReport() throws Exception {
        JSONObject wifi = report.getJSONObject("wifi");
        // Networks are numbered from 0 as well, and their count is kept as text.
        assertEquals("LoopbackNet", wifi.getString("ssid_0"));
        assertEquals("Cafe", wifi.getString("ssid_2"));
        // Networks that publish no operator or venue name.
        assertEquals("", wifi.getString("venueName_2"));
        assertEquals("", wifi.getString("operatorFriendlyName_2"));
        assertEquals("3", run.wifiNetworkCount);
    }

    @Test
    public void routerTestPutsUdpAndTcpSpeedsInTheReport() throws Exception {
        JSONObject router = report.getJSONObject("router");
        assertEquals("127.0.0.1", router.getString("hostname"));
        assertTrue(router.getLong("speed_mbps") > 0 && router.getLong("speed_tcp_mbps") > 0);
        assertEquals("127.0.0.1", router.getString("server_tcp"));
        // The SSID keeps the double quotes that Android's Wi-Fi info puts around it.
        assertEquals("\"LoopbackNet\"", router.getString("network_ssid"));
        assertEquals(5180, router.getInt("network_wifi_freq"));
    }

    @Test
    public void resultScreenShowsTheSummaryAndTheIdTheApiStored() throws Exception {
        // The API's result id equals its report count after the run, and the summary ends with it.
        assertEquals("" + storedCount, run.resultId);
        assertTrue(resultText, resultText.endsWith("Result id: " + storedCount));
        assertTrue(resultText, resultText.contains("Devices on the network: 3"));
        assertTrue(resultText, resultText.contains("Wi-Fi networks found: 3"));
        // The result fetched back from its URL must equal the report; both sides go through
        // JSONObject.toString, so formatting matches.
        try (InputStream in = new URL(run.resultUrl).openStream()) {
            assertEquals(report.toString(), new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).toString());
        }
    }

    @Test
    public void resultButtonsOpenTheStoredResultMailTheIspAndShareTheId() {
        assertEquals(Intent.ACTION_VIEW, buttonIntents.get(0).getAction());
        assertEquals(run.resultUrl, buttonIntents.get(0).getDataString());
        // The mail and share buttons start chooser intents whose inner intent, in EXTRA_INTENT,
        // holds the recipient or the plain-text type and a text naming the result id.
        Intent mail = buttonIntents.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@loopback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("number " + storedCount + " is ready"));
        Intent share = buttonIntents.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("number " + storedCount + " is ready"));
    }
}

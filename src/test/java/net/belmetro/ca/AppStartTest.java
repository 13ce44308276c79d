/*
 * Checks the intro and home screens right after the app opens against the stub API. The init reply
 * fills the ISP name, terms box and settings; the start button checks the terms and the network
 * type before opening the progress screen; the home screen's buttons set its message, pick tests
 * and ask for location. Each test starts from a freshly launched app with the shared state reset,
 * so settings changed in one do not carry into the next.
 */
package net.belmetro.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.belmetro.ca.fragments.HomeFragment;
import net.belmetro.ca.fragments.IntroFragment;
import net.belmetro.ca.fragments.TestProgressFragment;

public class AppStartTest extends AppTestBase {

    @Test
    public void introShowsTheIspAndTheTermsOnceTheInitReplyIsIn() {
        // The name shown is the ISP name from the init reply, and the loading spinners and the
        // error are hidden once that reply is in.
        assertTrue(activity.manager.current instanceof IntroFragment);
        assertEquals("Loopback Net", ((TextView) activity.findViewById(R.id.menuWifiName)).getText().toString());
        assertTrue(shown(R.id.endorsementBox));
        assertFalse(shown(R.id.endorsementProgress));
        assertFalse(shown(R.id.location_progresscircle));
        assertFalse(shown(R.id.endorsementFetchError));
        // The init reply gives three servers, two tests, an ISP server and the fallback server's
        // coordinates.
        assertEquals(3, state.settings.serverList.size());
        assertEquals(2, state.settings.testList.size());
        assertTrue(state.settings.hasIspServer);
        assertEquals(50.1, state.settings.fallbackServer.latitude, 0);
        assertEquals(14.5, state.settings.fallbackServer.longitude, 0);
        // The iperf list keeps its first host for the router test, and every host in iperfHosts.
        assertEquals("127.0.0.1", state.iperfHost);
        assertEquals(2, state.iperfHosts.size());
        assertEquals("127.0.0.2", state.iperfHosts.get(1).host);
    }

    @Test
    public void startWithoutTheTermsShowsTheMustAcceptDialog() {
        // The terms box starts unchecked, so start shows the dialog and stays on the intro.
        click(R.id.startButton);
        assertEquals(activity.getString(R.string.message_must_accept_terms),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(activity.manager.current instanceof IntroFragment);
    }

    @Test
    public void startWithTheTermsOnWifiOpensTheProgressScreen() {
        // The checkbox is clicked first so the terms count as accepted.
        click(R.id.agreeCheckBox);
        click(R.id.startButton);
        // The default active network is Wi-Fi, so the run goes ahead.
        assertEquals("WIFI", state.networkType);
        assertTrue(activity.manager.current instanceof TestProgressFragment);
        // The acceptance is remembered for this ISP.
        assertTrue(activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("terms-7", false));
    }

    @Test
    public void startWithoutWifiShowsTheNetworkNotFoundDialog() {
        // Making the active network a connected mobile one is enough for start to refuse with the
        // network-not-found dialog.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        click(R.id.agreeCheckBox);
        click(R.id.startButton);
        assertEquals(activity.getString(R.string.message_couldnt_find_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(activity.manager.current instanceof IntroFragment);
    }

    @Test
    public void configOpensTheHomeScreenWhoseButtonsShowEachStatus() {
        click(R.id.configButton);
        assertTrue(activity.manager.current instanceof HomeFragment);
        // The two arrays are parallel: button i must set message i.
        int[] buttons = {R.id.homeConnecting, R.id.homeDisconnected, R.id.homeGps, R.id.homePhone, R.id.homeSettings};
        int[] messages = {R.string.message_connecting, R.string.message_disconnected, R.string.message_waiting_for_gps,
                R.string.message_waiting_for_phone, R.string.message_waiting_for_settings};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(activity.getString(messages[i]), ((TextView) activity.findViewById(R.id.homeMessage)).getText().toString());
        }
    }

    @Test
    public void allTestsSelectsTheTestsAndOnlyTheAvailableOptionalOnesThenReturns() throws InterruptedException {
        click(R.id.configButton);
        // With every optional test off and no fallback server, all-tests turns on the ISP, LAN,
        // Wi-Fi and router tests but leaves the Internet test off, then goes back to the intro.
        state.settings.ispTest.toRun = false;
        state.settings.internetTest.toRun = false;
        state.settings.lanTest.toRun = false;
        state.settings.wifiTest.toRun = false;
        state.settings.hasFallbackServer = Boolean.FALSE;
        click(R.id.homeAllTests);
        assertTrue(state.settings.ispTest.toRun);
        assertFalse(state.settings.internetTest.toRun);
        assertTrue(state.settings.lanTest.toRun && state.settings.wifiTest.toRun && state.settings.routerTest.toRun);
        assertTrue(activity.manager.current instanceof IntroFragment);
        // The intro asks the API again; its reply comes from a background task.
        runUntil(() -> "Loopback Net".equals(((TextView) activity.findViewById(R.id.menuWifiName)).getText().toString()), 10);
    }

    @Test
    public void locationButtonAsksForThePermissionAndMarksTheStateConnectedOnceGranted() {
        click(R.id.configButton);
        click(R.id.homeLocation);
        // The button asks only for fine location; until the request is answered the state stays
        // not granted.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(state.locationGranted);
        // Answers the pending request with allow, after which the state is granted.
        host.Launcher.perform(activity, "allow");
        assertTrue(state.locationGranted);
        // Once granted, the button marks the location granted without asking.
        state.locationGranted = false;
        click(R.id.homeLocation);
        assertTrue(state.locationGranted);
    }
}

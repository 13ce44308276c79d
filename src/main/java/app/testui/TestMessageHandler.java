/*
 * Dispatches Android messages for several unrelated protocols, chosen by the constructor's type,
 * to whatever object has been put in the shared target field. Type 0 relays dialog button clicks
 * and dismissals, 1 reacts to SpeedTestRunner stage completion, 2 forwards to a MessageForwarder's
 * handler, 3 drives Connector's UDP and TCP phases, 4 tracks TestRouter groups and ping, download
 * and upload statistics, 5 stores Wi-Fi scan results, 6 applies the initial server response to
 * NetworkScanState and an IntroFragment, and any other type updates a TestProgressFragment. Most
 * protocols read "type" and "value" strings from the message Bundle. target must be set to the
 * matching kind of object before the first message arrives, because every branch casts it without
 * checking.
 */
package app.testui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import lan.MessageForwarder;
import app.listeners.ProgressRunnable;
import app.model.NetworkScanState;
import app.model.ServerGroup;
import app.model.TestServer;
import net.belmetro.ca.R;
import net.belmetro.ca.fragments.IntroFragment;
import net.belmetro.ca.fragments.TestProgressFragment;
import app.report.DelayedStep;
import app.report.SpeedTestRunner;
import app.speedtest.sockets.Connector;
import app.speedtest.SpeedStats;
import app.speedtest.TestItemGroup;
import app.speedtest.TestRouter;
import wifi.WifiScanHolder;

public final class TestMessageHandler extends Handler {

    /** Selects which message protocol this handler serves (0-6 and default). */
    public final int type;

    /** Object the messages act on; its class depends on {@code type}. */
    public Object target;

    /** Constructs a handler for the message protocol given by {@code type}.
     */
    public TestMessageHandler(int type) {
        // The implicit Handler() super call binds this handler to the Looper of the thread that
        // constructs it, so handleMessage runs on that thread.
        this.type = type;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Each protocol returns after its own work; a target of the wrong class for this type
        // fails with a ClassCastException at the first cast.
        switch (type) {
            case 0: {
                // Dialog button clicks and dismiss requests
                switch(msg.what) {
                    // For the three button ids, msg.obj must be the button's OnClickListener; it
                    // receives the dialog from the weak reference, which is null once the dialog
                    // has been collected.
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface)
                                ((WeakReference<DialogInterface>) target).get(), msg.what);
                        break;
                    // For what == 1, msg.obj is the dialog itself and is dismissed.
                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                }
                return;
            }
            case 1: {
        // The message must carry a "type" string, since its equals call is the first thing each
        // branch does.
        String jsonType = msg.getData().getString("type");
        String value = msg.getData().getString("value");
        if(jsonType.equals("wifireceiver")){
            // Only a "finished" value has an effect here; the Wi-Fi test is flagged finished in
            // the session settings before DelayedStep is scheduled on the UI thread, and any
            // exception from scheduling is swallowed.
            if(msg.getData().getString("value").equals("finished")){
                ((SpeedTestRunner)target).session.settings.wifiTest.finished = true;
                try
                {
                    ((SpeedTestRunner)target).activity.runOnUiThread(new DelayedStep((SpeedTestRunner) target, 3));
                }
                catch (Exception e)
                {

                }
            }
        }else if(jsonType.equals("lanscan")){
            // LAN-scan and router completion both end in the same postUiCallback.
            if(msg.getData().getString("value").equals("finished")){
                ((SpeedTestRunner)target).postUiCallback();
            }
        }else if(jsonType.equals("router")){
            if(msg.getData().getString("value").equals("finished")){
                ((SpeedTestRunner)target).postUiCallback();
            }
        }else if(jsonType.equals("sptest")){
            // Of the speed-test values, only "finished" changes anything; the others are accepted
            // and left without effect.
            if(value.equals("progress")){

            }else if(value.equals("finished")){
                ((SpeedTestRunner)target).postUiCallback();
            }else if(value.equals("subtestfinished")){

            }else if(value.equals("started")){

            }else if(value.equals("forcestop")){


            }
        }
                return;
            }
            // The message is handed on by a direct call, not reposted, so the forwarder's handler
            // runs synchronously on this thread inside this call.
            case 2: {
                ((MessageForwarder) target).handler.handleMessage(msg);
                return;
            }
            case 3: {
        String jsonType = msg.getData().getString("type");
        String value = msg.getData().getString("value");

        if(jsonType.equals("udp")){
            if(value.equals("finished")){
                // The float speed is truncated by the int cast, e.g. 93.7 becomes 93; runPhase is
                // called after every result so Connector can start its next step.
                int speed = (int)msg.getData().getFloat("speed");
                ((Connector)target).udpSpeed = speed;

                ((Connector)target).runPhase();
            } else if(value.equals("failed")){
                // A failed UDP test keeps no speed; the TCP phase still runs.
                ((Connector)target).runPhase();
            }

        }else if(jsonType.equals("tcp")){
            if(value.equals("finished")){
                int speed = (int)msg.getData().getFloat("speed");
                ((Connector)target).tcpSpeed = speed;

                ((Connector)target).runPhase();

            } else if(value.equals("failed")){

                // Switch to the fallback once, if a fallback host is known
                if(!((Connector)target).useFallback){
                    // The fallback host comes from the session's iperfHost.
                    String fallbackHostname = ((Connector)target).session.iperfHost;
                    // An empty or null iperfHost leaves the flags unchanged, but runPhase still runs
                    // below either way.
                    if(fallbackHostname != null && fallbackHostname.length() > 0){
                        ((Connector)target).secondaryPhase = false;
                        ((Connector)target).useFallback = true;
                    }
                }

                ((Connector)target).runPhase();
            }
        }
                return;
            }
            case 4: {
        String jsonType = msg.getData().getString("type");
        String value = msg.getData().getString("value");
        if(jsonType.equals("sptest")){

            // "usehttps" only sets the flag and does not advance.
            if(value.equals("usehttps")){
                ((TestRouter)target).forceHttps = true;

            }else if(value.equals("finished")){

                ((TestRouter)target).advanceGroup();

            }else if(value.equals("subtestfinished")){
                // itemId indexes the items of the current group.
                int itemId = msg.getData().getInt("itemId");

                // Mark the item as done; move on once every item of the group is done.
                TestItemGroup g[] = ((TestRouter)target).groups;

                // This branch and "forcestop" are skipped once the router is stopped, while
                // "finished" above calls advanceGroup unconditionally.
                if(!((TestRouter)target).stopped){
                    try
                    {
                        // An itemId or currentGroup out of range throws here and is caught below,
                        // so nothing is marked and the group does not advance.
                        g[((TestRouter)target).currentGroup].items[itemId].finished = true;

                        // isLocked stays true only if all of the first count items are finished;
                        // with count 3 and only items 0 and 2 done, item 1 clears it and the loop
                        // stops.
                        boolean isLocked = true;

                        for(int i = 0; i < g[((TestRouter)target).currentGroup].count; i++)
                        {
                            if(!g[((TestRouter)target).currentGroup].items[i].finished)
                            {
                                isLocked = false;
                                break;
                            }
                        }

                        // The group advances when the last outstanding item reports in.
                        if(isLocked)
                        {
                            ((TestRouter)target).advanceGroup();
                        }
                    }
                    catch(Exception err)
                    {
                        // Silently skip any error, e.g. an item id out of bounds
                    }
                }

            }else if(value.equals("started")){


            }else if(value.equals("forcestop")){
                if(!((TestRouter)target).stopped){
                    ((TestRouter)target).advanceGroup();
                }

            }else if(value.equals("progress")){
                // What result means depends on the current group's kind: a ping time for "ping"
                // and a byte count for "down" and "up".
                int itemId = msg.getData().getInt("itemId");
                int attempt = msg.getData().getInt("attempt");
                float result = msg.getData().getFloat("result");

                // After the last group has been passed, currentGroup is out of range and progress
                // messages are ignored.
                if(((TestRouter)target).currentGroup < ((TestRouter)target).groups.length)
                {
                    TestItemGroup currGroup = ((TestRouter)target).groups[((TestRouter)target).currentGroup];

                    // The instanceof test also rejects a null slot in the groups array.
                    if(currGroup instanceof TestItemGroup)
                    {
                        if(currGroup.kind.equals("ping"))
                        {
                            SpeedStats stats = ((TestRouter)target).result;
                            int count = stats.pingCount;
                            float[] samples = stats.pingSamples;

                            // Keep at most 20 samples and recompute min and max
                            if(count < 20)
                            {
                                // pingSamples needs room for at least 20 entries; from the 21st
                                // result on, new pings are dropped, but jitter and average are
                                // still recomputed from the stored ones.
                                samples[count] = result;
                                stats.pingCount = count + 1;
                                // -1 marks min and max as unset so the first sample always
                                // replaces them; for samples 30, 25, 40 the scan gives min 25 and
                                // max 40.
                                stats.minPing = -1.0F;
                                stats.maxPing = -1.0F;
                                for(int i = 0; i < stats.pingCount; i++)
                                {
                                    if(stats.minPing == -1.0F || stats.minPing > samples[i])
                                    {
                                        stats.minPing = samples[i];
                                    }
                                    if(stats.maxPing == -1.0F || stats.maxPing < samples[i])
                                    {
                                        stats.maxPing = samples[i];
                                    }
                                }
                            }

                            // Mean change between consecutive samples
                            if(stats.pingCount > 1)
                            {
                                float sum = 0.0F;
                                int steps = 0;
                                for(int i = 1; i < stats.pingCount; i++)
                                {
                                    // The size of each change counts, whichever way it goes.
                                    // For 30, 25, 40 that is (5 + 15) / 2 = 10. The value is
                                    // stored only when sum is positive, otherwise the previous
                                    // jitter stays.
                                    sum += Math.abs(samples[i] - samples[i - 1]);
                                    steps++;
                                }
                                if(sum > 0.0F && steps > 0)
                                {
                                    stats.jitter = sum / steps;
                                }
                            }

                            // The average is only taken from two samples on, so after the first
                            // ping avgPing keeps its earlier value; for 30, 25, 40 it is 95 / 3,
                            // about 31.67.
                            if(stats.pingCount > 1)
                            {
                                float sum = 0.0F;
                                int samplesUsed = 0;
                                for(int i = 0; i < stats.pingCount; i++)
                                {
                                    sum += samples[i];
                                    samplesUsed++;
                                }
                                if(sum > 0.0F && samplesUsed > 0)
                                {
                                    stats.avgPing = sum / samplesUsed;
                                }
                            }

                            // The reported ping is the lowest sample, 25 in the example above, not
                            // the average.
                            stats.ping = stats.minPing;
                        }
                        else if(currGroup.kind.equals("down"))
                        {
                            // result is a byte count; speed is in bits per millisecond
                            SpeedStats stats = ((TestRouter)target).result;
                            long now = System.currentTimeMillis();
                            // The byte count is multiplied by 8 in float and truncated on the cast
                            // to long. For 1,250,000 bytes in total after 1000 ms the speed is
                            // 10,000,000 / 1000 = 10,000 bits per millisecond.
                            long bits = stats.downloadBits = (long) (stats.downloadBits + result * 8.0F);
                            long elapsed = now - stats.downloadStartTime;
                            // A zero or negative elapsed time skips the update and avoids dividing
                            // by zero; downloadFirstUpdate is set only once, with 0 meaning not
                            // yet set.
                            if(elapsed > 0L)
                            {
                                stats.downloadSpeed = bits / elapsed;
                                if(stats.downloadFirstUpdate == 0L)
                                {
                                    stats.downloadFirstUpdate = now;
                                }
                            }
                        }
                        else if(currGroup.kind.equals("up"))
                        {
                            SpeedStats stats = ((TestRouter)target).result;
                            long now = System.currentTimeMillis();
                            // Upload mirrors download using the upload counters and start time.
                            long bits = stats.uploadBits = (long) (stats.uploadBits + result * 8.0F);
                            long elapsed = now - stats.uploadStartTime;
                            if(elapsed > 0L)
                            {
                                stats.uploadSpeed = bits / elapsed;
                                if(stats.uploadFirstUpdate == 0L)
                                {
                                    stats.uploadFirstUpdate = now;
                                }
                            }
                        }
                    }

                }
            }
        }
                return;
            }
            case 5: {
                // Store the Wi-Fi scan results, stop listening for scans and pass the message on
                WifiScanHolder holder = (WifiScanHolder) target;
                // The scan results are read from the holder's WifiManager into the shared state
                // before anything else.
                holder.state.wifiNetworks = holder.wifiManager.getScanResults();

                try
                {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException; it is swallowed so the message is still passed on
                    // below.
                    holder.context.unregisterReceiver(holder.receiver);
                }
                catch (Exception e)
                {

                }

                // As in case 2, the message is passed on by a direct, synchronous call.
                holder.handler.handleMessage(msg);
                return;
            }
            case 6: {
        String jsonType = msg.getData().getString("type");

        // The failure and success types are checked separately, and a message can only match one
        // of them.
        if(jsonType.equals("initRequestFail"))
        {
            ((IntroFragment)target).view.findViewById(R.id.endorsementFetchError).setVisibility(View.VISIBLE);
        }

        if(jsonType.equals("initRequest"))
        {

            NetworkScanState state = NetworkScanState.getInstance();

            // Bundle getters return 0 for a missing int and null for a missing string, so absent
            // keys leave these fields at those values.
            state.lastChannel = msg.getData().getInt("user_num");
            state.ispId = msg.getData().getInt("isp_id");
            state.ispTitle = msg.getData().getString("isp_title");
            state.ispSupportEmail = msg.getData().getString("isp_support_email");
            state.iperfHost = msg.getData().getString("ip_iperf");

            // A comma-separated list keeps its first host as iperfHost
            state.iperfHosts.clear();
            if(state.iperfHost != null){
                // For "a.com,b.com" iperfHost becomes "a.com" and iperfHosts holds 2 ServerGroup
                // entries, one per domain. A single host adds none.
                String[] domains = state.iperfHost.split(",");
                if(domains.length > 1){
                    state.iperfHost = domains[0];
                    for(int i = 0; i < domains.length; i++){
                        state.iperfHosts.add(new ServerGroup(domains[i]));

                    }
                }
            }

            state.serverCity = msg.getData().getString("user_string");

            // An ISP server is only built when its hostname key is present, whereas the fallback
            // server is always built, with default values for any missing keys.
            if(msg.getData().containsKey("server_isp_hostname"))
            {
                state.settings.ispServer = new TestServer(
                        msg.getData().getString("server_isp_hostname"),
                        msg.getData().getInt("server_isp_port"),
                        msg.getData().getInt("server_isp_ports"),
                        msg.getData().getString("server_isp_title"),
                        msg.getData().getString("server_isp_country"),
                        msg.getData().getString("server_isp_city"),
                        msg.getData().getString("server_isp_title"),
                        msg.getData().getDouble("server_isp_gps_lat"),
                        msg.getData().getDouble("server_isp_gps_lng")
                );

                state.settings.hasIspServer = Boolean.TRUE;
            }

            state.settings.fallbackServer = new TestServer(
                    msg.getData().getString("server_internet_hostname"),
                    msg.getData().getInt("server_internet_port"),
                    msg.getData().getInt("server_internet_ports"),
                    msg.getData().getString("server_internet_title"),
                    msg.getData().getString("server_internet_country"),
                    msg.getData().getString("server_internet_city"),
                    msg.getData().getString("server_internet_title"),
                    msg.getData().getDouble("server_internet_gps_lat"),
                    msg.getData().getDouble("server_internet_gps_lng")
            );

            state.settings.hasFallbackServer = Boolean.TRUE;
            state.settings.fallbackServer.toString();

            if(state.settings.serverList != null)
            {
                state.settings.serverList.clear();
            }

            // Servers come from indexed keys, so a server_count of 2 reads hostname_0 and
            // hostname_1; a missing count reads as 0 and adds none.
            int serverCount = msg.getData().getInt("server_count");

            for(int i = 0; i < serverCount; i++)
            {
                state.settings.serverList.add(new TestServer(
                        msg.getData().getString("hostname_" + i),
                        msg.getData().getInt("port_" + i),
                        msg.getData().getInt("ports_" + i),
                        msg.getData().getString("title_" + i),
                        msg.getData().getString("country_" + i),
                        msg.getData().getString("city_" + i),
                        msg.getData().getString("title_" + i),
                        msg.getData().getDouble("gps_lat_" + i),
                        msg.getData().getDouble("gps_lng_" + i)
                ));
            }

            // testList is refilled like serverList, so a repeated initRequest does not add its
            // entries again.
            state.settings.testList.clear();
            // The test list uses the same scheme with an "m_" prefix on every key.
            int mServerCount = msg.getData().getInt("m_server_count");

            for(int i = 0; i < mServerCount; i++)
            {
                state.settings.testList.add(new TestServer(
                        msg.getData().getString("m_hostname_" + i),
                        msg.getData().getInt("m_port_" + i),
                        msg.getData().getInt("m_ports_" + i),
                        msg.getData().getString("m_title_" + i),
                        msg.getData().getString("m_country_" + i),
                        msg.getData().getString("m_city_" + i),
                        msg.getData().getString("m_title_" + i),
                        msg.getData().getDouble("m_gps_lat_" + i),
                        msg.getData().getDouble("m_gps_lng_" + i)
                ));
            }
            // The ISP check reads ispId from the fragment's own state object.
            TextView menuWifiName = (TextView) ((IntroFragment)target).view.findViewById(R.id.menuWifiName);
            // An ispId of 0 shows the connect prompt instead of the ISP's title.
            if(((IntroFragment)target).state.ispId == 0){
                menuWifiName.setText(((IntroFragment)target).getResources().getString(R.string.pleaseConnectWifi));
            }else{
                menuWifiName.setText(((IntroFragment)target).state.ispTitle);
                SharedPreferences prefsManager = ((IntroFragment)target).requireActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
                // Agreement is remembered per ispId value, e.g. key "terms-7" in the private
                // "PREFERENCE" file.
                boolean connectedBefore = prefsManager.getBoolean("terms-" + ((IntroFragment)target).state.ispId, false);
                // A stored agreement pre-ticks the checkbox and marks the terms accepted, while a
                // missing one leaves both as they are.
                if(connectedBefore)
                {
                    ((IntroFragment)target).agreeCheckBox.setChecked(true);
                    ((IntroFragment)target).state.termsAccepted = true;
                }
            }

            ((IntroFragment)target).view.findViewById(R.id.endorsementProgress).setVisibility(View.GONE);
            ((IntroFragment)target).view.findViewById(R.id.endorsementBox).setVisibility(View.VISIBLE);
        }
                return;
            }
            default:
                // Any type not handled above serves TestProgressFragment, with the "type" string
                // mapped to an action number.
                Bundle data = msg.getData();
                String t = data.getString("type");
                String v = data.getString("value");

                int action = 0;

                // The "type" string must not be null here, since a switch on a null String throws;
                // unknown types return with no effect.
                switch (t) {
                    case "finished":
                        action = 1;
                        break;
                    case "start":
                        action = 2;
                        break;
                    case "storeOnServer":
                        action = 0;
                        break;
                    default:
                        return;
                }

                // action 0 means storeOnServer, 1 finished and 2 start. Case 2 still matches even
                // though the default label comes before it.
                switch (action) {
                    case 0:
                        // The result id and URL are stored first, and ProgressRunnable runs 200 ms
                        // later on a Handler bound to the current thread's Looper.
                        String resultId = msg.getData().getString("result_id");
                        ((TestProgressFragment)target).state.resultId = resultId;
                        final String resultUrl = msg.getData().getString("result_url");
                        ((TestProgressFragment)target).state.resultUrl = resultUrl;

                        (new android.os.Handler()).postDelayed(new ProgressRunnable((TestProgressFragment)target, 2), 200);
                        break;
                    default:
                        // Action 1, from "finished", lands in this default branch and passes the
                        // value with "finished".
                        TestProgressFragment.updateProgress((TestProgressFragment)target, v, "finished");
                        break;
                    case 2:
                        TestProgressFragment.updateProgress((TestProgressFragment)target, v, "start");
                        break;
                }

        }
    }
}

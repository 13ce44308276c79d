/*
 * Runs a speed test as a sequence of item groups, one group at a time. addEntry registers servers
 * and addGroup builds groups whose items are spread over those servers; both must come before
 * prepare, which seeds the SpeedStats result and calls scheduleGroup. scheduleGroup starts every
 * item of the current group and arms a Timer. When the timer fires, StepTask cancels that group
 * and calls advanceGroup, which schedules the next group or, after the last one, posts
 * RouterFinishedTask to the main thread. All items report through the shared dispatcher, whose
 * target is this router.
 */
package app.speedtest;

import app.entries.TestEntry;
import app.finish.RouterFinishedTask;

import android.os.Handler;
import android.os.Looper;

import app.testui.TestMessageHandler;

import java.util.Timer;

public final class TestRouter {
    public int currentGroup;
    public Handler handler;
    public final TestEntry[] entries;
    public int entryCount;
    public final String[] hosts;
    public String label;
    public final int[] tlsPorts;
    public final TestItemGroup[] groups;
    public int groupCount;
    public boolean forceHttps;
    public SpeedStats result;
    public boolean running;
    public boolean stopped;

    public final int[] ports;
    public final String[] tags;
    public int tagCount;
    public final TestMessageHandler dispatcher;

    public Timer timer;

    /**
     * Entries, groups and tags have ten fixed slots each; addEntry and addGroup ignore calls once
     * ten are used.
     */
    public TestRouter() {
        this.entries = new TestEntry[10];
        this.entryCount = 0;
        this.hosts = new String[10];
        this.ports = new int[10];
        this.tlsPorts = new int[10];
        this.groups = new TestItemGroup[10];
        this.groupCount = 0;
        this.label = "";
        this.tags = new String[10];
        this.tagCount = 0;
        this.stopped = false;
        this.running = true;
        this.forceHttps = false;
        this.currentGroup = 0;
        this.result = new SpeedStats();
        this.dispatcher = new TestMessageHandler(4);
        this.dispatcher.target = this;
    }

    public final void addEntry(String host, int port, int tlsPort) {
        if (this.entryCount < 10) {
            TestEntry entry = new TestEntry();
            entry.host = "";
            this.entries[this.entryCount] = entry;
            this.entries[this.entryCount].host = host;
            this.hosts[this.entryCount] = host;
            this.ports[this.entryCount] = port;
            this.tlsPorts[this.entryCount] = tlsPort;
            this.entryCount++;
        }
    }

    public final void addGroup(String kind, int count, int timeoutMs) {
        if (this.groupCount < 10) {
            TestItemGroup x = new TestItemGroup();

            x.items = new TestItem[10];
            x.useHttps = false;
            x.handler = this.dispatcher;
            x.kind = kind;
            // The group shares the router's arrays rather than copies.
            x.hosts = this.hosts;
            x.ports = this.ports;
            x.tlsPorts = this.tlsPorts;

            x.count = count;

            x.timeoutMs = timeoutMs;

            int host = 0;

            // hand out the registered entries to the items in turn, starting over at an empty slot
            for (int index = 0; index < x.count; index++) {

                if (host >= x.hosts.length) {
                    host = 0;
                }
                if (host >= x.ports.length) {
                    host = 0;
                }
                // Example: with two entries and count 3, items 0, 1 and 2 get entries 0, 1 and 0,
                // because slot 2 has a null host and resets the index.
                if (x.hosts[host] == null) {
                    host = 0;
                }
                if (x.ports[host] == 0) {
                    host = 0;
                }

                TestItem item = new TestItem();
                item.finished = false;
                item.stopped = false;
                item.useHttps = false;
                item.handler = x.handler;
                item.kind = x.kind;
                item.host = x.hosts[host];
                item.port = x.ports[host];
                item.tlsPort = x.tlsPorts[host];
                // itemId is the index within its group, so items in different groups share ids.
                item.itemId = index;
                item.timeoutMs = x.timeoutMs;
                x.items[index] = item;

                host++;
            }

            this.groups[this.groupCount] = x;

            this.groupCount++;
        }
    }

    public final void prepare() {
        this.running = true;
        this.result = new SpeedStats();
        // entries[0] must exist, so at least one addEntry has to precede prepare.
        this.result.host = this.entries[0].host;
        this.result.label = this.label;
        // Tags are copied into result.hosts only when there are two or more; the first one copied
        // also becomes result.label, replacing the router label set just above.
        if (this.tagCount > 1) {
            int index = 0;
            int tagCount = this.tagCount;
            while (index < tagCount) {
                SpeedStats stats = this.result;
                String tag = this.tags[index];
                if (stats.hostCount < 10) {
                    if (stats.hostCount == 0) {
                        stats.label = tag;
                    }
                    String[] statsHosts = stats.hosts;
                    int hostIndex = stats.hostCount;
                    stats.hostCount = hostIndex + 1;
                    statsHosts[hostIndex] = tag;
                }
                index++;
            }
        }
        // Scheduling starts at currentGroup, which is 0 after construction.
        scheduleGroup();
    }

    public final void scheduleGroup() {
        if (!stopped) {
            try {
                // Cancelling first leaves a single live timer; on the first call timer is still
                // null and the exception is swallowed.
                timer.cancel();
                timer.purge();
                timer = null;
            } catch (Exception ex) {
            }
            timer = new Timer();
            // The group gets a third more than its timeout before StepTask moves on, e.g. 5000 ms
            // gives 6650 ms. StepTask captures currentGroup when it is built, so it cancels this
            // group.
            timer.schedule(new StepTask(this), (int) (1.33f * ((float) groups[currentGroup].timeoutMs)));

            if (groups[currentGroup].kind.equals("down")) {
                result.downloadStartTime = System.currentTimeMillis();
            }
            if (groups[currentGroup].kind.equals("up")) {
                result.uploadStartTime = System.currentTimeMillis();
            }

            float f2 = result.speed;

            // fewer parallel items on fast connections
            if (f2 > 250) {
                // The cut is written into the group's count and stays there, e.g. speed 180 with
                // count 4 leaves 2 items.
                groups[currentGroup].count = 1;
            } else if (f2 > 125) {
                if (groups[currentGroup].count > 2) {
                    groups[currentGroup].count = 2;
                }
            }


            // forceHttps can only turn HTTPS on for a group; it never clears the group's flag.
            if (forceHttps) {
                groups[currentGroup].useHttps = true;
            }

            TestItemGroup groups1 = groups[currentGroup];


            for (int count = 0; count < groups1.count; count++) {
                if (groups1.useHttps) {
                    // Each item reports "usehttps" before its start, so listeners see the switch
                    // ahead of "started".
                    groups1.items[count].reportStatus("usehttps");
                    groups1.items[count].useHttps = true;
                }
                groups1.items[count].start();
            }
        }
    }

    public final void advanceGroup() {
        if (!stopped) {
            if (running) {
                currentGroup++;
                // advanceGroup is reached from StepTask on the Timer thread.
                if (currentGroup < groupCount) {
                    scheduleGroup();
                    return;
                }
                // Once running is false, further advanceGroup calls do nothing.
                running = false;
                // the finish time is read but not kept
                System.currentTimeMillis();

                // Posting to the main looper moves the finish handling off the Timer thread.
                new Handler(Looper.getMainLooper()).post(new RouterFinishedTask(this));

            }
        }
    }
}

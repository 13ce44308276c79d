package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import net.belmetro.ca.fragments.TestProgressFragment;
import testui.HostActivity;

/**
 * The start command's launcher, not part of the app: it starts the stub servers, opens
 * HostActivity under Robolectric on the stand-in device (Device), then performs each step named
 * on the command line (a view's id name taps it, "back" presses back, "allow" grants the pending
 * permission request, "wifi-off" turns the device to mobile data), lets the app run until it
 * settles and prints what the screen shows. A run goes to its end, printing its rows as they
 * change, unless the next step is "back" or a view of the progress screen: then that step comes
 * after a few seconds of the run.
 */
@RunWith(RobolectricTestRunner.class)
public final class Launcher {
    public static void main(String[] args) {
        System.setProperty("launcher.steps", String.join(" ", args));
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HostActivity activity = start();
        print(activity, "start");
        String[] steps = System.getProperty("launcher.steps", "").trim().split("\\s+");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].isEmpty()) continue;
            perform(activity, steps[i]);
            settle(activity, i + 1 < steps.length ? steps[i + 1] : "");
            print(activity, steps[i]);
        }
    }

    /** Starts the stubs, points the app at them (or at the api.url given), connects the device and opens the activity. */
    public static HostActivity start() throws Exception {
        SpeedServer.startOnce();
        if (System.getProperty("api.url", "").isEmpty()) {
            System.setProperty("api.url", new ApiServer("stubs/host/api.json").url());
        }
        Device.connectWifi(org.robolectric.RuntimeEnvironment.getApplication());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        settle(activity, "");
        return activity;
    }

    public static void perform(HostActivity activity, String step) {
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("allow")) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        } else if (step.equals("wifi-off")) {
            Device.wifiOff(activity);
        } else {
            View view = find(activity, step);
            if (view == null) throw new IllegalArgumentException("No view " + step + " shown on this screen");
            view.performClick();
        }
    }

    /** The shown view whose id the step names, or null. */
    public static View find(HostActivity activity, String step) {
        int id = activity.getResources().getIdentifier(step, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /**
     * Runs the app for at least a second and a half, and while a run is in progress: to its end (at
     * most 5 minutes), or for 5 seconds when the next step leaves the run.
     */
    public static void settle(HostActivity activity, String next) throws InterruptedException {
        long start = System.currentTimeMillis();
        String rows = "";
        while (System.currentTimeMillis() - start < 1500 || activity.manager.current instanceof TestProgressFragment
                && System.currentTimeMillis() - start < (next.equals("back") || find(activity, next) != null ? 5000 : 300000)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            String now = activity.manager.current instanceof TestProgressFragment ? screen(activity) : rows;
            if (!now.equals(rows)) System.out.println("== running ==\n" + (rows = now));
        }
    }

    /** The visible text of the activity's screen. */
    public static String screen(HostActivity activity) {
        StringBuilder screen = new StringBuilder();
        text(activity.getWindow().getDecorView(), screen);
        return screen.toString().trim();
    }

    public static void print(HostActivity activity, String step) {
        System.out.println("== after " + step + " ==\n" + screen(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            dialog.dismiss();
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("Intent: " + describe(intent));
        }
    }

    /** The visible text of a view tree, one line per view and one per horizontal row. */
    public static void text(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), row);
            }
            out.append(row.toString().trim().replace('\n', ' ')).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ProgressBar) {
            out.append("(working)\n");
        }
    }

    public static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) out.append(" data=").append(intent.getData());
        if (intent.getType() != null) out.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                out.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                        : value instanceof String[] ? String.join(",", (String[]) value) : value);
            }
        }
        return out.toString();
    }
}

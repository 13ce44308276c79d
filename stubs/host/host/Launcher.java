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
 * permission request), lets the app run until it settles and prints what the screen shows.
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
        for (String step : System.getProperty("launcher.steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            perform(activity, step);
            settle(activity);
            print(activity, step);
        }
    }

    /** Starts the stubs, points the app at them, connects the device and opens the activity. */
    public static HostActivity start() throws Exception {
        SpeedServer.startOnce();
        if (System.getProperty("api.url") == null) {
            System.setProperty("api.url", new ApiServer("stubs/host/api.json").url());
        }
        Device.connectWifi(org.robolectric.RuntimeEnvironment.getApplication());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        settle(activity);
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
        } else {
            int id = activity.getResources().getIdentifier(step, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            if (view == null) throw new IllegalArgumentException("No view " + step + " on this screen");
            view.performClick();
        }
    }

    /** Runs the app for at least a second and a half, and while a run is in progress (at most 5 minutes). */
    public static void settle(HostActivity activity) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 1500
                || activity.manager.current instanceof TestProgressFragment && System.currentTimeMillis() - start < 300000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    public static void print(HostActivity activity, String step) {
        StringBuilder screen = new StringBuilder();
        text(activity.getWindow().getDecorView(), screen);
        System.out.println("== after " + step + " ==\n" + screen.toString().trim());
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

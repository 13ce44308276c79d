/*
 * Starts the app. It builds the single shared scan state once, sets up a fragment manager over the
 * container, registers the navigation actions between the four screens and shows the intro screen.
 * The navigation controller is stored as the container's tag. Back presses, permission results and
 * teardown are handed to the fragment manager. createState is static and is also called directly
 * by tests.
 */
package testui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import app.model.MacVendorDatabase;
import app.model.NetworkScanState;
import app.model.SubTest;
import app.model.TestServer;
import app.model.TestSettings;
import app.report.ResultReporter;
import net.belmetro.ca.R;
import net.belmetro.ca.fragments.HomeFragment;
import net.belmetro.ca.fragments.IntroFragment;
import net.belmetro.ca.fragments.ResultFragment;
import net.belmetro.ca.fragments.TestProgressFragment;

/**
 * The launcher activity: creates the shared state, hosts the screens and their navigation, and
 * passes back presses and permission results on to the screen shown.
 */
public class HostActivity extends Activity {
    /**
     * File name of the vendor database. It is used both as the asset to copy and as the name of
     * the database opened from the app's databases folder.
     */
    public static final String VENDOR_DB = "macvendor.db";
    public FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is built before the layout, so the intro screen finds its settings and
        // reporter ready when it is created.
        createState(getApplicationContext());
        setContentView(R.layout.activity_host);
        final ViewGroup container = (ViewGroup) findViewById(R.id.fragmentContainer);
        this.manager = new FragmentManager(this, container);
        final NavController navigation = new NavController(this.manager);
        // Each action maps a source screen and a command id to a destination screen. The last flag
        // is true only for the result screen.
        navigation.action(IntroFragment.class, R.id.cmdTest, TestProgressFragment.class, false);
        navigation.action(IntroFragment.class, R.id.cmdConfig, HomeFragment.class, false);
        navigation.action(HomeFragment.class, R.id.cmdIntro, IntroFragment.class, false);
        // The result screen takes the progress screen's place, so back from it goes to the intro.
        navigation.action(TestProgressFragment.class, R.id.cmdTest, ResultFragment.class, true);
        container.setTag(navigation);
        this.manager.show(new IntroFragment(), false);
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return this.manager.onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        // The shown screen gets the back press first. If it doesn't take it, the back stack is
        // popped. Only when there is nothing to pop does the activity's default handling run,
        // which closes it.
        if (!this.manager.onBackPressed() && !this.manager.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the permissions and their results are passed on, not the request code.
        this.manager.onPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The screens are destroyed before the activity's own teardown.
        this.manager.destroyAll();
        super.onDestroy();
    }

    /**
     * Creates the shared state once: every test the run knows but traceroute selected, no servers
     * until the init request answers, the reporter and the vendor database.
     */
    public static void createState(Context context) {
        final NetworkScanState state = NetworkScanState.getInstance();
        // Returns early when settings already exist, so later calls keep the first state. Tests
        // clear the singleton to get a fresh one.
        if (state.settings != null) return;
        final TestSettings settings = new TestSettings();
        settings.routerTest = subTest(true);
        settings.ispTest = subTest(true);
        settings.internetTest = subTest(true);
        settings.worldPingTest = subTest(true);
        settings.wifiTest = subTest(true);
        settings.lanTest = subTest(true);
        settings.tracerouteTest = subTest(false);
        settings.hasIspServer = Boolean.FALSE;
        settings.hasFallbackServer = Boolean.FALSE;
        settings.serverList = new ArrayList<>();
        settings.testList = new ArrayList<>();
        // Servers with an empty host and zero ports keep these fields non-null, while the two
        // FALSE flags above mark that no ISP or fallback server is known.
        settings.ispServer = new TestServer("", 0, 0, "", "", "", "", 0.0, 0.0);
        settings.fallbackServer = new TestServer("", 0, 0, "", "", "", "", 0.0, 0.0);
        state.settings = settings;
        final ResultReporter reporter = new ResultReporter();
        reporter.context = context;
        state.reporter = reporter;
        copyAsset(context, VENDOR_DB, context.getDatabasePath(VENDOR_DB));
        state.macVendorDb = new MacVendorDatabase(context, VENDOR_DB, null, 1);
        // The lookup cache starts as two empty parallel lists, one of keys and one of vendors.
        state.macVendorDb.cachedKeys = new ArrayList();
        state.macVendorDb.cachedVendors = new ArrayList();
    }

    private static SubTest subTest(boolean toRun) {
        final SubTest test = new SubTest();
        test.reset(toRun);
        return test;
    }

    // The vendor database ships as an asset; SQLiteOpenHelper opens it from the databases folder.
    private static void copyAsset(Context context, String name, File target) {
        // An existing copy is kept, so the asset is copied only when the file is absent and a
        // database on disk is never overwritten.
        if (target.exists()) return;
        // The databases folder may not exist yet on a fresh install.
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            final byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy deletes the partial file, so the next start tries again instead of
            // keeping a truncated database.
            target.delete();
        }
    }
}

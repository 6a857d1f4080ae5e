package mirotec.free.vpn.unblock.proxy;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import mirotec.free.vpn.unblock.proxy.main.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Base of the app's tests: the stand-in servers run for the class, each test gets a new Host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A new one per test. closeHost clears the settings and singletons the test leaves.
     */
    protected Host host;

    @BeforeClass
    public static void startServers() {
        // Runs once per class, and every test of the class shares the servers.
        StandInServers.startAll();
    }

    @AfterClass
    public static void stopServers() {
        StandInServers.stopAll();
    }

    @Before
    public void newHost() {
        host = new Host();
    }

    @After
    public void closeHost() {
        host.close();
    }

    /** The main screen of a user who has been through the privacy screen and the guide. */
    protected MainActivity main() {
        // Stored before the launch, so the screen opens as for a user past the guide.
        SPUtils.getInstance().put("key_guide_completed", true);
        MainActivity main = host.launch(MainActivity.class);
        host.pump(300);
        return main;
    }

    /** The latest toast's text (utilcode's toasts bring their own view). */
    protected static String toast() {
        // Throws NullPointerException if no toast was shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        View view = host.top().findViewById(id);
        view.performClick();
        // pump(0) makes one pass, so what the click started is carried out before the caller
        // checks.
        host.pump(0);
    }
}

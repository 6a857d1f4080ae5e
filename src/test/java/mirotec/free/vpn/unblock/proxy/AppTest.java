package mirotec.free.vpn.unblock.proxy;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/**
 * Base of the app's tests: the stand-in servers run for the class, each test gets a new Host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Host host;

    @BeforeClass
    public static void startServers() {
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

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        View view = host.top().findViewById(id);
        view.performClick();
        host.pump(0);
    }
}

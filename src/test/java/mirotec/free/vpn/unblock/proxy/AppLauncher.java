/*
 * Drives the app from SplashActivity to MainActivity under Robolectric and saves a PNG of each
 * distinct activity it reaches. launch starts StandInServers, has Host launch the splash screen,
 * then polls Host.top() with short pumps. Each time the top activity changes, it pumps a little
 * longer, captures that activity with shot, and clicks the accept and guide-start buttons if the
 * screen has them. The servers are stopped in the finally block even when a step throws.
 */
package mirotec.free.vpn.unblock.proxy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import mirotec.free.vpn.unblock.proxy.main.MainActivity;
import mirotec.free.vpn.unblock.proxy.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServers;

/**
 * Starts the app: the stand-in servers on this machine, then the launcher activity under Robolectric,
 * with Host doing Android's part. On a first launch it taps through the privacy screen and the guide as
 * a new user would. Each screen reached is written to target/screens/NN-Name.png.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Counts captures; it is pre-incremented in the file name, so the first file is 01-..., the
     * second 02-..., in the order screens were seen.
     */
    private int shots;

    @Test
    public void launch() throws Exception {
        StandInServers.startAll();
        try {
            Host host = new Host();
            host.launch(SplashActivity.class);
            shot(host.top());
            Activity seen = host.top();
            // Wall-clock limit of 30 seconds: if MainActivity never comes to the top, the loop
            // ends and the final pump and shot still run.
            long end = System.currentTimeMillis() + 30000;
            while (!(host.top() instanceof MainActivity) && System.currentTimeMillis() < end) {
                host.pump(200);
                // Compared by identity, so a screen is captured and tapped once, when it first
                // becomes top, not on every 200 ms poll.
                if (host.top() != seen) {
                    seen = host.top();
                    // Extra time for the new screen to run its posted work before it is drawn.
                    host.pump(300);
                    shot(seen);
                    View accept = seen.findViewById(R.id.btnAccept);
                    View go = seen.findViewById(R.id.btn_guide_start);
                    // findViewById gives null on screens without that view, so each click only
                    // happens on the screen that carries the button.
                    if (accept != null) accept.performClick();
                    if (go != null) go.performClick();
                }
            }
            // Lets the main screen load for 3 seconds before the last capture.
            host.pump(3000);
            shot(host.top());
        } finally {
            StandInServers.stopAll();
        }
    }

    private void shot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 1080x1920 so the bitmap of the same size
        // below receives the whole view.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third capture, if it shows MainActivity, is written as
        // 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}

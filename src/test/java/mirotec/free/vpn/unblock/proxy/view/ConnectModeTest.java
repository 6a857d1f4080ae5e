/*
 * Checks the connect-mode pickers, both the one on the main screen and ones built on their own:
 * which mode labels they list, what a tap stores in AppConfigStore, and how taps behave while
 * connecting and while connected. The test class is itself the switch listener for both fixed
 * pickers and records each callback in calls, so the order of switches and disconnect prompts is
 * compared as one string. Options are reached as children of the picker's list or layout, and tap
 * pumps so the stored mode and the selection are updated before each check.
 */
package mirotec.free.vpn.unblock.proxy.view;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;

import java.util.HashMap;
import java.util.function.Consumer;

import mirotec.free.vpn.unblock.proxy.AppTest;
import mirotec.free.vpn.unblock.proxy.R;
import mirotec.free.vpn.unblock.proxy.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConnectModeTest extends AppTest implements ConnectModeView.OnSwitchListener, ConnectModeOpenView.OnSwitchListener {

    /**
     * Each callback appends a word and a space: the mode for a switch, "ask" for a disconnect
     * prompt; two pickers give "OPEN ask TCP ask ".
     */
    private String calls = "";

    @Override
    public void onShowDisconnectDialog() {
        calls += "ask ";
    }

    @Override
    public void onSwitchMode(String mode) {
        calls += mode + " ";
    }

    /**
     * An option is either a TextView itself or a row holding one with id tvTitle; label and
     * selection are read from that view.
     */
    private static TextView text(ViewGroup options, int i) {
        View v = options.getChildAt(i);
        return v instanceof TextView ? (TextView) v : v.findViewById(R.id.tvTitle);
    }

    /**
     * Labels are joined by single spaces, e.g. "Auto UDP TCP IKEv2"; a picker with no options
     * gives "".
     */
    private static String labels(ViewGroup options) {
        String s = "";
        for (int i = 0; i < options.getChildCount(); i++) s += text(options, i).getText() + " ";
        return s.trim();
    }

    private static String mode() {
        return AppConfigStore.getInstance().getConnectMode();
    }

    private void tap(ViewGroup options, int i) {
        options.getChildAt(i).performClick();
        host.pump(0);
    }

    @Test
    public void autoPickerListsCountryModesStoresAndAsksWhileConnected() {
        MainActivity main = main();
        ViewGroup modes = main.findViewById(R.id.connect_mode_view).findViewById(R.id.recycler_view);
        assertEquals("Auto UDP TCP IKEv2", labels(modes));
        // The taps wait until IpInfo has been stored.
        assertTrue(host.waitFor(() -> AppConfigStore.getInstance().getIpInfo() != null, 5000));
        // Tapping UDP stores it and changes the listed options; the new second option then stores
        // OPEN and takes the selection from Auto.
        tap(modes, 1);
        assertEquals("UDP", mode());
        assertEquals("Auto OpenVPN IKEv2", labels(modes));
        tap(modes, 1);
        assertEquals("OPEN", mode());
        assertTrue(text(modes, 1).isSelected() && !text(modes, 0).isSelected());
        click(R.id.connect_button_view);
        assertTrue(host.waitFor(() -> AllStateService.getState() == ConnectState.CONNECTED, 8000));
        // While connected, tapping Auto keeps OPEN and shows the disconnect dialog.
        tap(modes, 0);
        assertEquals("OPEN", mode());
        assertEquals(host.app.getString(R.string.disconnect_dialog_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        // With an empty auto-mode map a newly built auto picker lists no options.
        AppConfigStore.getInstance().setAutoModeMap(new HashMap<>());
        assertEquals("", labels(new ConnectModeAutoView(main).findViewById(R.id.recycler_view)));
    }

    @Test
    public void fixedPickersShowStoreAndAskWhileConnected() {
        MainActivity main = main();
        ConnectModeView all = new ConnectModeView(main);
        all.setListener(this);
        check(all, all::setConnectStatus, "Auto IKEv2 OpenVPN Proxy", "OPEN");
        ConnectModeOpenView open = new ConnectModeOpenView(main);
        open.setListener(this);
        check(open, open::setConnectStatus, "Auto UDP TCP", "TCP");
        // Each picker switched once while disabled and asked once while connected; nothing was
        // recorded while connecting.
        assertEquals("OPEN ask TCP ask ", calls);
    }

    /**
     * While CONNECTING the third option is disabled and stores nothing; while DISABLED it stores
     * mode and takes the selection from Auto; while CONNECTED tapping Auto keeps mode and goes to
     * the listener as a disconnect prompt.
     */
    private void check(View view, Consumer<ConnectState> status, String labels, String mode) {
        ViewGroup options = view.findViewById(R.id.connect_options_layout);
        assertEquals(labels, labels(options));
        status.accept(ConnectState.CONNECTING);
        tap(options, 2);
        // Fails if the mode was stored or the option is still enabled.
        assertFalse(mode.equals(mode()) || options.getChildAt(2).isEnabled());
        status.accept(ConnectState.DISABLED);
        tap(options, 2);
        assertEquals(mode, mode());
        assertTrue(text(options, 2).isSelected() && !text(options, 0).isSelected());
        status.accept(ConnectState.CONNECTED);
        tap(options, 0);
        assertEquals(mode, mode());
    }
}

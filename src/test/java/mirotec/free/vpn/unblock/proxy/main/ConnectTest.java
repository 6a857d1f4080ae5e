package mirotec.free.vpn.unblock.proxy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;

import java.util.ArrayList;
import java.util.List;

import mirotec.free.vpn.unblock.proxy.AppTest;
import mirotec.free.vpn.unblock.proxy.R;

import org.junit.Test;

public class ConnectTest extends AppTest {

    private final List<ConnectState> states = new ArrayList<>();

    private MainActivity main() {
        SPUtils.getInstance().put("key_guide_completed", true);
        MainActivity main = host.launch(MainActivity.class);
        host.pump(300);
        new AllStateService().addListener(states::add);
        return main;
    }

    @Test
    public void idleTapSelectsConnectsAndReports() {
        main();
        click(R.id.connect_button_view);
        assertTrue(host.waitFor(() -> host.top() instanceof ConnectReportActivity, 5000));
        assertEquals(ConnectState.SELECTING, states.get(0));
        assertTrue(states.contains(ConnectState.CONNECTING));
        assertEquals(ConnectState.CONNECTED, AllStateService.getState());
        assertEquals("127.0.0.1", text(R.id.tv_server_ip));
        assertEquals("United States", text(R.id.tv_country_name));
        host.pump(2200);
        assertTrue(text(R.id.tv_connected_time), text(R.id.tv_connected_time).matches("00:00:0[1-9]"));
    }
}

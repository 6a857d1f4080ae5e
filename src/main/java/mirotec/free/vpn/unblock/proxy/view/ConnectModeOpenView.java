/*
 * Lets the user choose among AUTO, UDP and TCP, one TextView per mode. The text views are the
 * TextView children of the options layout, and each position maps to the same position in
 * proxyModeArray. setConnectStatus enables the options only in CONNECTED or DISABLED. In CONNECTED
 * a tap asks to disconnect, and in DISABLED it saves the mode. updateViews marks whichever mode
 * AppConfigStore holds and resets each label.
 */
package mirotec.free.vpn.unblock.proxy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.service.AllStateService.ConnectState;

import de.blinkt.openvpn.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectModeOpenView extends FrameLayout implements View.OnClickListener {
    private ViewGroup connectOptionsLayout;
    private ConnectState connectState;
    private String currentConnectMode;
    private OnSwitchListener mListener;
    /**
     * Position i here matches the i-th TextView child, so layout order decides the mapping. The
     * first TextView is AUTO, the second UDP, the third TCP.
     */
    private String[] proxyModeArray = {"AUTO", "UDP", "TCP"};
    private List<TextView> tvModeList = new ArrayList<>();

    public interface OnSwitchListener {
        void onShowDisconnectDialog();

        void onSwitchMode(String mode);
    }

    public ConnectModeOpenView(Context context) {
        super(context);
        setupViews(context);
    }

    public ConnectModeOpenView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews(context);
    }

    public ConnectModeOpenView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupViews(context);
    }

    /**
     * Any string not listed, including AUTO and null, falls through to the auto label. So AUTO
     * gets connect_mode_auto, and UDP gets connect_mode_open_udp.
     */
    private int getModeNameResIdByType(String mode) {
        if (TextUtils.equals(mode, "OPEN")) {
            return R.string.connect_mode_open;
        }
        if (TextUtils.equals(mode, "UDP")) {
            return R.string.connect_mode_open_udp;
        }
        if (TextUtils.equals(mode, "TCP")) {
            return R.string.connect_mode_open_tcp;
        }
        if (TextUtils.equals(mode, "IKEv2")) {
            return R.string.connect_mode_ike_v2;
        }
        if (TextUtils.equals(mode, "PROXY")) {
            return R.string.connect_mode_ss;
        }
        return R.string.connect_mode_auto;
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_connect_mode_open, this);
        this.connectOptionsLayout = findViewById(R.id.connect_options_layout);
        this.tvModeList.addAll(getTextViewList());
        for (TextView textView : this.tvModeList) {
            textView.setOnClickListener(this);
        }
        updateViews();
    }

    /**
     * Collects children in layout order and skips anything that is not a TextView, so a divider
     * view does not shift the mode positions. Each collected view is cleared of selection first.
     */
    public List<TextView> getTextViewList() {
        List<TextView> textViews = new ArrayList<>();
        try {
            int childCount = this.connectOptionsLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = this.connectOptionsLayout.getChildAt(i);
                if (child instanceof TextView) {
                    child.setSelected(false);
                    textViews.add((TextView) child);
                }
            }
            return textViews;
        } catch (Exception e) {
            e.printStackTrace();
            return textViews;
        }
    }

    public void onClick(View view) {
        try {
            // Gives -1 for a view not in the list, and indexing the array with it throws. The
            // catch below handles that.
            int index = this.tvModeList.lastIndexOf(view);
            Logger.d("click index = " + index);
            if (this.mListener != null) {
                // Only DISABLED changes the mode. Taps in any other state, such as CONNECTING, do
                // nothing, although the views are disabled there anyway.
                if (this.connectState == ConnectState.CONNECTED) {
                    this.mListener.onShowDisconnectDialog();
                } else if (this.connectState == ConnectState.DISABLED) {
                    String mode = this.proxyModeArray[index];
                    AppConfigStore.getInstance().setConnectMode(mode);
                    this.mListener.onSwitchMode(mode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch too, so the selection always resyncs with the stored mode, even
        // when the tap failed.
        updateViews();
    }

    public void setConnectStatus(ConnectState connectState) {
        this.connectState = connectState;
        // Refreshes right away so the selected mode matches the store after every state change.
        setEnable(connectState == ConnectState.CONNECTED || connectState == ConnectState.DISABLED);
        updateViews();
    }

    public void setEnable(boolean enable) {
        for (TextView textView : this.tvModeList) {
            textView.setEnabled(enable);
        }
    }

    public void setListener(OnSwitchListener onSwitchListener) {
        this.mListener = onSwitchListener;
    }

    public void updateViews() {
        this.currentConnectMode = AppConfigStore.getInstance().getConnectMode();
        for (int i = 0; i < this.tvModeList.size(); i++) {
            TextView textView = this.tvModeList.get(i);
            // Assumes at most three text views. With exactly three, the stored mode TCP selects
            // only the third view.
            String mode = this.proxyModeArray[i];
            if (TextUtils.equals(mode, this.currentConnectMode)) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            textView.setText(getModeNameResIdByType(mode));
        }
    }
}

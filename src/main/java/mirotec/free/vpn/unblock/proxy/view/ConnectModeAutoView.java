/*
 * Shows the connect modes offered for the user's country in a single-row grid, with AUTO always
 * first, and lets the user pick one. The mode list comes from AppConfigStore for a cached country.
 * A tap writes the chosen mode back to the store, and updateViews reads it again to mark the
 * current item. setConnectStatus sets the state and the enable flag, and together they decide
 * whether a tap switches mode, asks to disconnect, or does nothing. updateViews rebuilds the list
 * only after the stored country changes.
 */
package mirotec.free.vpn.unblock.proxy.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.service.AllStateService.ConnectState;

import de.blinkt.openvpn.R;

import mirotec.free.vpn.unblock.proxy.adapter.ModeAdapter;
import mirotec.free.vpn.unblock.proxy.bean.ModeBean;

import java.util.ArrayList;
import java.util.List;

public class ConnectModeAutoView extends FrameLayout {
    /**
     * Null until setConnectStatus is first called, and any non-CONNECTED value lets a tap go on to
     * the mode check.
     */
    private ConnectState connectState;
    private String currentMode;
    private Context mContext;
    private OnSwitchListener mListener;
    /**
     * If getModeList returns null this stays empty, and the grid still gets one column.
     */
    private List<ModeBean> modeBeanList = new ArrayList<>();
    private ModeAdapter modeAdapter;
    /**
     * Starts true, so taps switch modes before any status has been set.
     */
    private boolean modeEnable = true;
    private RecyclerView recyclerView;
    /**
     * The country the current list was built for. updateViews compares it with the store to decide
     * whether to rebuild.
     */
    private String userCurrentCountry;

    public interface OnSwitchListener {
        void onShowDisconnectDialog();

        void onSwitchMode(String mode);
    }

    public ConnectModeAutoView(Context context) {
        super(context);
        setupViews(context);
    }

    public ConnectModeAutoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews(context);
    }

    public ConnectModeAutoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupViews(context);
    }

    /**
     * The mode is saved before updateViews, which reads it back from the store to mark the
     * selected item.
     */
    private void setCurrentMode(ModeBean modeBean) {
        AppConfigStore.getInstance().setConnectMode(modeBean.getMode());
        updateViews();
    }

    private void setupViews(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_connect_mode_auto, this);
        this.userCurrentCountry = AppConfigStore.getInstance().getUserCurrentCountry();
        List<String> modeList = AppConfigStore.getInstance().getModeList(this.userCurrentCountry);
        if (modeList != null) {
            this.modeBeanList.clear();
            ModeBean modeBean = new ModeBean();
            modeBean.setMode("AUTO");
            this.modeBeanList.add(modeBean);
            for (String mode : modeList) {
                ModeBean listedMode = new ModeBean();
                listedMode.setMode(mode);
                this.modeBeanList.add(listedMode);
            }
        }
        this.recyclerView = findViewById(R.id.recycler_view);
        // The span count equals the item count, so every mode fits in one row. Modes UDP and TCP
        // give AUTO, UDP, TCP, which is 3 columns. Math.max keeps the span at least 1 for an empty
        // list, because GridLayoutManager rejects a span below 1.
        this.recyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, this.modeBeanList.size())));
        this.modeAdapter = new ModeAdapter(this.modeBeanList);
        this.modeAdapter.setModeEnable(this.modeEnable);
        this.modeAdapter.bindToRecyclerView(this.recyclerView);
        this.modeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // With a listener set and the state CONNECTED, any tap asks to disconnect.
                // Otherwise the tap changes the mode only when modeEnable is true. Without a
                // listener, the mode is still saved but no one is told.
                if (connectState != ConnectState.CONNECTED || mListener == null) {
                    ModeBean modeBean = (ModeBean) baseQuickAdapter.getData().get(position);
                    if (modeBean != null && modeEnable) {
                        setCurrentMode(modeBean);
                        if (mListener != null) {
                            mListener.onSwitchMode(modeBean.getMode());
                        }
                    }
                } else {
                    mListener.onShowDisconnectDialog();
                }
            }
        });
        updateViews();
    }

    public void setConnectStatus(ConnectState connectState) {
        this.connectState = connectState;
        // Enabled only in CONNECTED or DISABLED, so taps during states such as SELECTING are
        // ignored.
        setEnable(connectState == ConnectState.CONNECTED || connectState == ConnectState.DISABLED);
    }

    public void setEnable(boolean enable) {
        this.modeEnable = enable;
        if (this.modeAdapter != null) {
            this.modeAdapter.setModeEnable(this.modeEnable);
        }
    }

    public void setListener(OnSwitchListener onSwitchListener) {
        this.mListener = onSwitchListener;
    }

    public void updateViews() {
        // TextUtils.equals treats two nulls as equal, so a country that stays null never triggers
        // a rebuild. If getModeList returns null, the old list is kept but the new country is
        // still cached, so the build is not retried until the country changes again.
        if (!TextUtils.equals(this.userCurrentCountry, AppConfigStore.getInstance().getUserCurrentCountry())) {
            this.userCurrentCountry = AppConfigStore.getInstance().getUserCurrentCountry();
            List<String> modeList = AppConfigStore.getInstance().getModeList(this.userCurrentCountry);
            if (modeList != null) {
                this.modeBeanList.clear();
                ModeBean modeBean = new ModeBean();
                modeBean.setMode("AUTO");
                this.modeBeanList.add(modeBean);
                for (String mode : modeList) {
                    ModeBean listedMode = new ModeBean();
                    listedMode.setMode(mode);
                    this.modeBeanList.add(listedMode);
                }
            }
            this.recyclerView.setLayoutManager(new GridLayoutManager(this.mContext, Math.max(1, this.modeBeanList.size())));
        }
        // Read fresh on every call, so a mode set anywhere in AppConfigStore is marked the next
        // time updateViews runs.
        this.currentMode = AppConfigStore.getInstance().getConnectMode();
        Logger.d("currentMode = " + this.currentMode);
        if (this.modeAdapter != null) {
            this.modeAdapter.setCurrentMode(this.currentMode);
            this.modeAdapter.notifyDataSetChanged();
        }
    }
}

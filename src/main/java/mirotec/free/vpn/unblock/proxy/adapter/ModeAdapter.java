/*
 * Binds each ModeBean into an item_connect_mode row. The row shows the mode's title string and is
 * enabled or disabled by the adapter-wide modeEnable flag. It is marked selected when its mode
 * string equals currentMode.
 */
package mirotec.free.vpn.unblock.proxy.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.blinkt.openvpn.R;

import mirotec.free.vpn.unblock.proxy.bean.ModeBean;

import java.util.List;

public class ModeAdapter extends BaseQuickAdapter<ModeBean, BaseViewHolder> {

    private String currentMode;
    /**
     * Starts true, so rows are enabled until setModeEnable(false) is called.
     */
    private boolean modeEnable = true;

    public ModeAdapter(List<ModeBean> subItems) {
        super(R.layout.item_connect_mode, subItems);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModeBean item) {
        TextView tvModeName = helper.getView(R.id.tvTitle);
        tvModeName.setText(item.getModeTitleResId());
        tvModeName.setEnabled(modeEnable);
        // TextUtils.equals treats two nulls as equal, so a row whose mode is null counts as
        // selected while currentMode is still null.
        boolean isSelected = TextUtils.equals(item.getMode(), currentMode);
        tvModeName.setSelected(isSelected);
        // hide the divider below the last item
        helper.setVisible(R.id.vDivider, helper.getAdapterPosition() != getItemCount() - 1);
    }

    /**
     * Neither setter refreshes the list; a new value shows only when rows are next bound, for
     * example after notifyDataSetChanged.
     */
    public void setCurrentMode(String mode) {
        currentMode = mode;
    }

    public void setModeEnable(boolean modeEnable) {
        this.modeEnable = modeEnable;
    }
}

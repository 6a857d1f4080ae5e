/*
 * Renders a two-level list: CountryBean rows as type 0 and ServerBean rows as type 1, each showing
 * load and ping coloured by fixed thresholds. A row's checkbox is checked when it matches the
 * current server in AppConfigStore, and checkbox taps are registered as child clicks. The two
 * onSelect methods pass choices on to the ServerCallback that ServerListActivity implements.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.bean.CountryBean;
import com.valtavo.allconnect.bean.ServerBean;

import de.blinkt.openvpn.R;

import java.util.List;

public class ServerListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_COUNTRY = 0;
    public static final int TYPE_CITY = 1;

    /**
     * May be null; the forwarding methods then do nothing.
     */
    private ServerCallback serverCallback;

    /**
     * Each view type gets its own layout. Items must return TYPE_COUNTRY or TYPE_CITY to be bound.
     */
    public ServerListAdapter(List<MultiItemEntity> res) {
        super(res);
        addItemType(TYPE_COUNTRY, R.layout.item_server_country);
        addItemType(TYPE_CITY, R.layout.item_server_city);
    }

    /**
     * At most 200 ms is good, 201 to 400 ms is middle, and above 400 ms is bad; for example, 350
     * ms is middle. Colours are read from the application resources on every call.
     */
    private int calcPingTimeTextColor(long delayTime) {
        if (delayTime <= 200) {
            return Utils.getApp().getResources().getColor(R.color.quality_good);
        } else if (delayTime <= 400) {
            return Utils.getApp().getResources().getColor(R.color.quality_middle);
        } else {
            return Utils.getApp().getResources().getColor(R.color.quality_bad);
        }
    }

    /**
     * At most 30% load is good, 31 to 60% is middle, and above 60% is bad; for example, 61% is
     * bad.
     */
    private int calcUsageTextColor(int load) {
        if (load <= 30) {
            return Utils.getApp().getResources().getColor(R.color.quality_good);
        } else if (load <= 60) {
            return Utils.getApp().getResources().getColor(R.color.quality_middle);
        } else {
            return Utils.getApp().getResources().getColor(R.color.quality_bad);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The current server is read once per bound row and may be null, in which case no checkbox
        // is checked.
        ServerBean bestServerToConnect = AppConfigStore.getInstance().getCurrentServer();
        switch (helper.getItemViewType()) {
            case TYPE_COUNTRY:
                CountryBean countryBean = (CountryBean) item;
                // Formats the country name with its server count, for example a country holding
                // three servers passes 3.
                helper.setText(R.id.tvTitle, Utils.getApp().getString(R.string.country_item_title, countryBean.getCountryName(), countryBean.getSubItems().size()));
                helper.setText(R.id.tvUsage, countryBean.getLoad() + "%");
                helper.setTextColor(R.id.tvUsage, calcUsageTextColor(countryBean.getLoad()));
                long pingTime = countryBean.getPingTime();
                helper.setText(R.id.tvPingTime, (pingTime) + "ms");
                helper.setTextColor(R.id.tvPingTime, calcPingTimeTextColor(pingTime));
                helper.setImageBitmap(R.id.ivCountryIcon, countryBean.getCountryFlag());

                TextView tvTitle = helper.getView(R.id.tvTitle);
                Drawable rightDrawable;
                if (countryBean.isExpanded()) {
                    rightDrawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.ic_arrow_expanded);
                } else {
                    rightDrawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.ic_arrow_collapsed);
                }
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to the drawable's minimum size first.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                tvTitle.setCompoundDrawables(null, null, rightDrawable, null);
                // A country row is checked when its name matches the current server's country
                // name.
                if (bestServerToConnect != null && TextUtils.equals(bestServerToConnect.getCountryName(), countryBean.getCountryName())) {
                    helper.setChecked(R.id.cbServerList, true);
                } else {
                    helper.setChecked(R.id.cbServerList, false);
                }
                break;
            case TYPE_CITY:
                ServerBean serverBean = (ServerBean) item;
                helper.setText(R.id.tvTitle, serverBean.getAliaName());
                helper.setText(R.id.tvUsage, serverBean.getLoad() + "%");
                helper.setTextColor(R.id.tvUsage, calcUsageTextColor(serverBean.getLoad()));
                helper.setText(R.id.tvPingTime, (serverBean.getPingTime()) + "ms");
                helper.setTextColor(R.id.tvPingTime, calcPingTimeTextColor(serverBean.getPingTime()));
                helper.setImageBitmap(R.id.ivCountryIcon, serverBean.getCountryFlag());
                // A server row needs both host and alias to match, so two entries sharing a host
                // check only the one whose alias also matches.
                if (bestServerToConnect != null && TextUtils.equals(bestServerToConnect.getHost(), serverBean.getHost())
                        && TextUtils.equals(bestServerToConnect.getAliaName(), serverBean.getAliaName())) {
                    helper.setChecked(R.id.cbServerList, true);
                } else {
                    helper.setChecked(R.id.cbServerList, false);
                }
                break;
            default:
                // An unknown view type returns early and gets no checkbox click listener.
                return;
        }
        // Checkbox taps on both row types reach the item child click listener set by the activity.
        helper.addOnClickListener(R.id.cbServerList);
    }

    public void onSelectCountry(CountryBean countryBean) {
        if (serverCallback != null) serverCallback.onSelectCountry(countryBean);
    }

    public void onSelectServer(ServerBean serverBean) {
        if (serverCallback != null) serverCallback.onSelectServer(serverBean);
    }

    public void setServerCallback(ServerCallback serverCallback) {
        this.serverCallback = serverCallback;
    }

    public interface ServerCallback {
        void onSelectCountry(CountryBean countryBean);

        void onSelectServer(ServerBean serverBean);
    }

}

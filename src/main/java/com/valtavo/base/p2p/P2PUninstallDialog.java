package com.valtavo.base.p2p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.base.R;
import com.valtavo.base.appmanager.AppsManagerActivity;

import java.util.List;

/**
 * Lists the installed P2P apps, each with an uninstall button. Callers refresh it on resume; it
 * closes itself once none is left.
 */
public class P2PUninstallDialog extends Dialog {

    private final LinearLayout appList;

    /**
     * Private: use show(), which decides whether the dialog appears at all.
     */
    private P2PUninstallDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_p2p_uninstall);
        appList = findViewById(R.id.layout_p2p_apps);
    }

    /** Shown only while some P2P app is installed; the dialog is returned either way. */
    public static P2PUninstallDialog show(Activity activity) {
        P2PUninstallDialog dialog = new P2PUninstallDialog(activity);
        // Filled before show, so an empty list never flashes on screen; the caller still gets a
        // dialog it can refresh later.
        if (dialog.fillList()) {
            dialog.show();
        }
        return dialog;
    }

    /** Reads again which P2P apps are still installed. */
    public void refreshData() {
        if (!fillList()) {
            // Closes once the last P2P app is gone; calling dismiss on a dialog that was never
            // shown does no harm.
            dismiss();
        }
    }

    private boolean fillList() {
        // Old rows are cleared first, so each refresh does not add the same apps twice.
        appList.removeAllViews();
        PackageManager pm = getContext().getPackageManager();
        List<ApplicationInfo> apps = P2PAppChecker.getInstalledP2PApps();
        for (ApplicationInfo app : apps) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_app, appList, false);
            ((ImageView) row.findViewById(R.id.iv_app_icon)).setImageDrawable(pm.getApplicationIcon(app));
            ((TextView) row.findViewById(R.id.tv_app_name)).setText(pm.getApplicationLabel(app));
            // Uninstalling happens in another screen; this list changes only when refreshData is
            // called again.
            row.findViewById(R.id.btn_uninstall).setOnClickListener(v -> AppsManagerActivity.uninstall(getContext(), app.packageName));
            appList.addView(row);
        }
        return !apps.isEmpty();
    }
}

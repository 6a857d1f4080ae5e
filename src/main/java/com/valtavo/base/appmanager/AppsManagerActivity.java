/*
 * initViews builds the adapter with an empty list and binds it to the recycler view; onResume then
 * refills that list from the package manager and refreshes the rows. Each row shows the app's
 * label and icon, and its button starts the system uninstall for that package.
 */
package com.valtavo.base.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;

import java.util.ArrayList;

/**
 * App box: the apps the user installed (system apps left out), each with an uninstall button. The
 * list is read again on every resume, so an app removed meanwhile drops out.
 */
public class AppsManagerActivity extends BaseActivity {

    private BaseQuickAdapter<ApplicationInfo, BaseViewHolder> adapter;

    public AppsManagerActivity() {
        super(R.layout.activity_apps_manager);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AppsManagerActivity.class));
    }

    /** Asks the system to uninstall the package; the system shows its own confirmation. */
    public static void uninstall(Context context, String packageName) {
        // The package: uri names the app to remove; ACTION_DELETE is handled by the system
        // installer.
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    @Override
    protected void initViews() {
        initToolbar();

        PackageManager pm = getPackageManager();
        // The data list starts empty and is filled in onResume, which needs the adapter built here
        // first.
        adapter = new BaseQuickAdapter<ApplicationInfo, BaseViewHolder>(R.layout.item_app, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, ApplicationInfo item) {
                helper.setText(R.id.tv_app_name, pm.getApplicationLabel(item));
                ((ImageView) helper.getView(R.id.iv_app_icon)).setImageDrawable(pm.getApplicationIcon(item));
                // Each bind sets a new click listener for the row's current item, so a recycled
                // row uninstalls the right app.
                helper.getView(R.id.btn_uninstall).setOnClickListener(v -> uninstall(AppsManagerActivity.this, item.packageName));
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.getData().clear();
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            // An app with the FLAG_SYSTEM bit is skipped, updated system apps included, since they
            // keep the bit.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                adapter.getData().add(info);
            }
        }
        adapter.notifyDataSetChanged();
    }
}

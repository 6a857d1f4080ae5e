/*
 * Serves as the base screen that each subclass hands a layout id to. onCreate first applies the
 * optional status bar settings, then inflates the layout, then calls the initViews hook. The
 * lifecycle callbacks keep flags for destroyed, visible and resumed state, and they measure in
 * seconds how long the screen stayed stopped. There are also shared helpers for the toolbar, error
 * toasts, the privacy page, the ad consent check and a single loading dialog. The two status bar
 * flags are read only in onCreate, so their setters take effect only if called before it runs.
 */
package com.valtavo.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.umeng.analytics.MobclickAgent;
import com.valtavo.base.dialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set once by the constructor and inflated in onCreate before initViews, so subclasses can
     * look up their views inside initViews.
     */
    private int layoutResId;

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Read only by checkConsentEveryLaunch; nothing in this class sets it, so it stays false
     * unless a subclass changes it.
     */
    protected boolean debug;

    protected boolean isDestroyed;

    protected boolean isVisible;

    /**
     * True from onResume until onPause; PrivacyActivity checks it before showing its consent form.
     */
    public boolean isResumed;

    /** onStop()调用的时间戳毫秒 */
    protected long stopTimestamp = -1L;

    /** 上次 onStop() 到 onStart() 之间的时长，单位秒 */
    protected long stopDuration;

    /**
     * Both flags default to false and are checked only once, in onCreate.
     */
    private boolean showTransparentStatusBar = false;
    private boolean showPaddingTop;

    /**
     * Holds the most recently shown loading dialog; it is null when none is showing.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroyed = false;
        if (showTransparentStatusBar){
            BarUtils.transparentStatusBar(this);
        }
        if (showPaddingTop){
            // Pads the whole decor view by the status bar height so content is not drawn under a
            // transparent status bar.
            getWindow().getDecorView().setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        }
        setContentView(layoutResId);
        // Runs after setContentView so the subclass can find its views.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟 页面时长统计
        MobclickAgent.onPause(this);
        // Cleared after the analytics pause call, mirroring onResume, which sets it after the
        // resume call.
        isResumed= false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟 页面时长统计
        MobclickAgent.onResume(this);
        isResumed= true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // -1 means no stop has been recorded since the last start, so stopDuration keeps its old
        // value (0 on first launch); e.g. a stop at 10,000 ms and a start at 75,000 ms give 65
        // seconds.
        if (stopTimestamp != -1L) {
            stopDuration = TimeUtils.getTimeSpan(System.currentTimeMillis(), stopTimestamp, TimeConstants.SEC);
        }
        // Reset so that a later onStart without a new onStop does not count the same gap again.
        stopTimestamp = -1L;
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTimestamp = System.currentTimeMillis();
        // Closes any loading dialog so it does not stay open behind a stopped screen.
        dismissProgressDialog();
        isVisible = false;
    }

    /**
     * Called exactly once per creation, right after the layout is inflated.
     */
    protected abstract void initViews();

    /** Takes the layout's toolbar as the action bar, with an up arrow that closes the screen. */
    protected void initToolbar() {
        // Requires the layout to contain a Toolbar with id toolbar; setSupportActionBar is what
        // makes getSupportActionBar non-null on the next line.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    protected void showError(int errorMsgResId) {
        ToastUtils.showShort(errorMsgResId);
    }

    public void setShowTransparentStatusBar(boolean showTransparentStatusBar) {
        this.showTransparentStatusBar = showTransparentStatusBar;
    }

    public boolean isShowTransparentStatusBar() {
        return showTransparentStatusBar;
    }

    public boolean isShowPaddingTop() {
        return showPaddingTop;
    }

    public void setShowPaddingTop(boolean showPaddingTop) {
        this.showPaddingTop = showPaddingTop;
    }

    /**
     * 隐私政策
     */
    public void openPrivacyPage() {
        // Opens the privacy page in any app that handles a view intent; if none can, startActivity
        // throws, and the catch shows a failure toast instead of crashing.
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse("http://app-policy.example/2018/11/policy-page.html"));
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(R.string.operation_failed);
        }
    }

    /**
     * Returns true only for a non-VIP user (the "is_vip" preference is false or unset) whose
     * location the consent SDK reports as in the EEA or unknown, and whose consent status is still
     * UNKNOWN; e.g. a VIP user always gets false.
     */
    protected boolean needCollectConsent() {
        boolean isVip = SPUtils.getInstance().getBoolean("is_vip");
        if (isVip) {
            return false;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        boolean isEea = consentInformation.isRequestLocationInEeaOrUnknown();
        ConsentStatus status = ConsentInformation.getInstance(this).getConsentStatus();
        return isEea && status == ConsentStatus.UNKNOWN;
    }

    /**
     * Sends a consent info update request for the publisher id; ConsentCallback receives the
     * result.
     */
    protected void checkConsentEveryLaunch() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // In debug mode, register test devices and simulate the EEA geography.
        if (debug) {
            String ids = "YOUR_TEST_DEVICE_ID_1,YOUR_TEST_DEVICE_ID_2,YOUR_TEST_DEVICE_ID_3";
            // Splits the comma list and registers each id as a test device; the check skips the
            // loop when the list is empty.
            if (!TextUtils.isEmpty(ids)) {
                String[] splitIds = ids.split(",");
                for (String deviceId : splitIds) {
                    consentInformation.addTestDevice(deviceId);
                }
            }
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentCallback(this));
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.loading);
    }

    protected void showProgressDialog(int stringId) {
        showProgressDialog(getString(stringId));
    }

    protected void showProgressDialog(String message) {
        // Each call builds a new dialog and replaces the field, so dismissProgressDialog can only
        // close the last one shown.
        progressDialog = new LoadingDialog(this, R.style.DarkDialog);
        progressDialog.setMessage(message);
        // Not cancelable, so the back key cannot close it; only dismissProgressDialog or onStop
        // does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (isProgressDialogShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}

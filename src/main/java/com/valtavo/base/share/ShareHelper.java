/*
 * Offers static helpers for rating, feedback, sharing and launch tracking, with all state kept in
 * ShareConfig. The rate prompt works as a cycle: shouldShowRate says yes while the prompt is not
 * deferred, markRated defers it and records the current launch count, and the prompt returns 20
 * launches later. recordLaunch stores each launch time and either bumps a counter or clears it
 * once 24 hours have passed since the initial timestamp.
 */
package com.valtavo.base.share;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.valtavo.base.R;
import com.valtavo.base.share.market.MarketLauncher;

public class ShareHelper {

    /**
     * 跳转到应用商店
     */
    public static void openStoreListing(Context context) {
        MarketLauncher.open(context, AppUtils.getAppPackageName());
    }

    /**
     * 是否应该显示Rate弹框
     */
    public static boolean shouldShowRate() {
        // A disabled rate prompt overrides every other rule.
        if (ShareConfig.isRateDisabled()) {
            return false;
        }

        boolean isRatePromptShown = ShareConfig.isRateDeferred();
        int launches = ShareConfig.getLaunchCount();
        long rateLapseLaunches = ShareConfig.getDeferredLaunchCount();

        // Example: deferred at launch 30, it returns false up to launch 49 and true from launch
        // 50; with no deferral it is true on every call.
        if (!isRatePromptShown || launches >= (rateLapseLaunches + 20L)) {
            // Clears the deferral, so later calls keep returning true until markRated runs again.
            ShareConfig.setRateDeferred(false);
            return true;
        }
        return false;
    }

    /**
     * 重置Rate对话框弹出状态
     */
    public static void resetRateState() {
        ShareConfig.resetRate();
    }

    /**
     * 发送反馈邮件
     */
    public static void sendFeedbackEmail(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@app-mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rate_feedback_title));

        // Starts with two blank lines and the edit hint, leaving room to type above the appended
        // app and device details.
        String body = "\n\n" + context.getString(R.string.rate_feedback_edit_hint);
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
        body += "\nVersionCode : " + appInfo.getVersionCode();
        body += "\nVersionName : " + appInfo.getVersionName();
        body += "\nDevice Manufacturer: " + DeviceUtils.getManufacturer();
        body += "\nDevice Brand/Model: " + DeviceUtils.getModel();
        body += "\nSystem Version: " + Build.VERSION.RELEASE;
        Logger.i("body = " + body);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        // Starts the chooser only if some app can send the email, avoiding an exception from
        // startActivity; NEW_TASK lets a non-activity context start it.
        if (emailIntent.resolveActivity(Utils.getApp().getPackageManager()) != null) {
            Intent shareIntent = Intent.createChooser(emailIntent, context.getString(R.string.rate_feedback_title));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } else {
            Toast.makeText(context, "Operation failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 标记已Rate
     */
    public static void markRated() {
        ShareConfig.setRateDeferred(true);
        // Stores the launch count at the moment of rating as the base for the 20-launch gap in
        // shouldShowRate.
        ShareConfig.setDeferredLaunchCount(ShareConfig.getLaunchCount());
    }

    /**
     * 分享
     */
    public static void shareApp(Context context) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        it.setType("text/plain");
        // Checks for a handler first; if none exists, a toast is shown.
        if (it.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(it);
        } else {
            Toast.makeText(context, "Operation failed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 记录本次启动时间；距初始时间戳超过 24 小时则清零计数，否则计数加一
     */
    public static void recordLaunch() {
        ShareConfig.initLaunchRecord();
        long now = System.currentTimeMillis();
        ShareConfig.setLastLaunchTime(now);

        long initialTimestamp = ShareConfig.getInitialTimestamp();
        // Measures the hours from the initial timestamp to now; an initial value of 0 is treated
        // as unset and always increments. Example: 30 hours clears the counter, 5 hours adds one.
        long hours = TimeUtils.getTimeSpan(System.currentTimeMillis(), initialTimestamp, TimeConstants.HOUR);
        if (initialTimestamp != 0 && hours >= 24) {
            ShareConfig.setCounter(0);
        } else {
            ShareConfig.increaseCounter();
        }
    }
}

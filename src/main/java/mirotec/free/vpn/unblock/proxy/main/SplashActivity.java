/*
 * Splash screen that starts the VPN state service and prepares ads and config, then decides when
 * to move on. An onboarded user goes on after a fixed one-second delay. Otherwise, when the launch
 * ad is enabled, an app-info animation runs for a time based on the ad, and a finished ad load can
 * end it early. The end of the animation, through SplashAnimListener, posts
 * SplashNavigateRunnable, which opens the next screen and finishes the splash. Every step checks
 * isResumed, so a splash that is paused or left stops the chain.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valtavo.ads.AdsManager;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.base.BaseStateActivity;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.base.BaseApplication;
import com.valtavo.base.share.ShareHelper;
import com.valtavo.base.view.AppInfoView;

import de.blinkt.openvpn.R;

import mirotec.free.vpn.unblock.proxy.easy.EasyProtect;

public class SplashActivity extends BaseStateActivity
{

    private AppInfoView appInfoView;
    private EasyProtect easyProtect;

    public SplashActivity()
    {
        super(R.layout.activity_splash);
    }

    /**
     * Called by SplashAdLoadListener when the launch ad loads; ending the animation early fires
     * SplashAnimListener.onAnimEnd, which leads on to navigation.
     */
    final void endAppInfoAnim()
    {
        if (!isResumed)
        {
            return;
        }
        if (appInfoView != null)
        {
            appInfoView.endAnim();
        }
    }

    final void goMainActivity(long delay)
    {
        Logger.d("goMainActivity");
        // The runnable goes on the shared main handler, so it runs after the delay even if this
        // activity is no longer resumed; the runnable itself checks for that case.
        BaseApplication.getMainHandler().postDelayed(new SplashNavigateRunnable(this), delay);
    }

    /**
     * Returns true only for SUCCESS. For other codes it asks Play Services to make itself
     * available and, if the user can resolve the problem, shows an error dialog with request code
     * 200; it returns false in both of these cases.
     */
    private boolean onCheckGooglePlayServices()
    {
        int queryDeviceSupportGoogleService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        Logger.d("isGooglePlayServicesAvailable code = " + queryDeviceSupportGoogleService);

        if (queryDeviceSupportGoogleService == ConnectionResult.SUCCESS)
        {
            return true;
        }
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        if (GoogleApiAvailability.getInstance().isUserResolvableError(queryDeviceSupportGoogleService))
        {
            // Locate the appropriate activity to install Google Play Services
            Dialog errorDialog =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, queryDeviceSupportGoogleService, 200);
            errorDialog.show();
        }

        return false;
    }

    public static void startActivity(Context context)
    {
        Intent intent = new Intent(context, SplashActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity, such as a service or the application.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startAppInfoAnim(long delay)
    {
        if (!isResumed)
        {
            return;
        }
        if (appInfoView != null)
        {
            // The duration is set before the animation starts, so the wait matches the value
            // chosen in startLoadLauncherAd.
            appInfoView.setDuration(delay);
            appInfoView.startAnim();
        }
    }

    private void startLoadLauncherAd()
    {
        if (AdsManager.getInstance().isLaunchAdEnabled())
        {
            final AdPlaceBean adPlaceBean = AdsManager.getInstance().getPlaceBean("vpn_qidong");
            // This default of 2500 ms is kept when an ad is already cached or no place config
            // exists.
            long appShowDuration = 2500L;

            if (AdsManager.getInstance().hasCachedAd("vpn_qidong") || adPlaceBean == null)
            {
                Logger.d("缓存中有可用启动广告...");
            }
            else
            {
                Logger.d(
                        "缓存中无可用启动广告 adPlaceBean loading = " + adPlaceBean.isLoading() + " toString = " + adPlaceBean.getClass()
                                .getName() + "@" + Integer.toHexString(adPlaceBean.hashCode()));
                // A new load starts only when none is running, so a repeat resume does not start a
                // second request for the same place.
                if (!adPlaceBean.isLoading())
                {
                    AdsManager.getInstance().loadAd("vpn_qidong", new SplashAdLoadListener(this));
                }

                // The wait follows the place's limit in seconds: for example, a limit of 5 gives
                // 5000 ms.
                appShowDuration = adPlaceBean.getLimit() * 1000;
            }

            startAppInfoAnim(appShowDuration);
        }
        else
        {
            // With launch ads disabled, no animation runs and the splash moves on after one
            // second.
            goMainActivity(1000);
        }
    }

    @Override
    protected void initViews()
    {
        appInfoView = findViewById(R.id.app_info);
        appInfoView.setAnimListener(new SplashAnimListener(this));
    }

    public boolean isProtect()
    {
        // False whenever easyProtect is null.
        return easyProtect != null && easyProtect.isProtect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The state service is started before the base onCreate runs.
        startService(new Intent(this, AllStateService.class));
        super.onCreate(savedInstanceState);
        debug = false;
        checkConsentEveryLaunch();
        ShareHelper.recordLaunch();

        AdsManager.getInstance().init();

        AppConfigStore.getInstance().prepare();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (!NetworkUtils.isConnected())
        {
            ToastUtils.showLong(R.string.no_available_network);
            return;
        }

        // Runs on every resume, so returning to the splash schedules navigation again.
        if (AppConfigStore.getInstance().isOnboarded())
        {
            goMainActivity(1000);
        }
        else
        {
            startLoadLauncherAd();
        }
    }

    @Override
    protected void onStatusChanged()
    {
        Logger.d("connectStatus = " + connectionStatus);
    }

    @Override
    protected void onVpnStateServiceConnected()
    {
        Logger.d("onVpnStateServiceConnected");
        //刷新数据
        if (!isVpnConnected())
        {
            LoadDataService.startRefreshUseCache(Utils.getApp());
            AdsManager.getInstance().preloadSplashAd();
            AppConfigStore.getInstance().markSplashShown();
        }
    }
}

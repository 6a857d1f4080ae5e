/*
 * Application entry point that sets up app-wide services before any screen runs. It turns on crash
 * reporting and installs a log adapter that drops every message. It imports certificates once per
 * install and configures the shared HTTP client. It subscribes to an event that closes every
 * activity, then initializes the server config and ads from bundled assets and sets up the OpenVPN
 * log cache.
 */
package mirotec.free.vpn.unblock.proxy.app;

import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.SPUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.lzy.okgo.OkGo;
import com.valtavo.ads.AdsManager;
import com.valtavo.ads.event.FinishAllActivityEvent;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.base.BaseApplication;
import com.valtavo.base.utils.AssetUtils;

import de.blinkt.openvpn.core.VpnStatus;

import io.fabric.sdk.android.Fabric;

import java.security.Security;
import java.util.concurrent.TimeUnit;

import com.orhanobut.logger.Logger;

import mirotec.free.vpn.unblock.proxy.R;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.security.CertificateUtils;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class App extends BaseApplication {

    /**
     * Preference key for the certificate-import flag; once it is true, later launches skip the
     * import.
     */
    public static final String HAS_IMPORT_CER_NEW = "has_import_cer_new";

    static {
        // The static block runs when the class loads, before onCreate, so this key store provider
        // is already registered when the certificate import below uses the Security providers.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // disabled(false) keeps crash reporting active in every build.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();
        Crashlytics crashlyticsKit = new Crashlytics.Builder().core(crashlyticsCore).build();
        Fabric.with(this, crashlyticsKit);

        // AppLogCallback returns false from isLoggable for every priority, so Logger calls across
        // the app print nothing.
        Logger.addLogAdapter(new AppLogCallback(this));

        // import the new certs only once
        if (!SPUtils.getInstance().getBoolean(HAS_IMPORT_CER_NEW, false)) {
            // The flag is written only after the import returns, so an import that throws leaves
            // the flag unset and is attempted again on the next launch.
            CertificateUtils.importNewCertificate();
            SPUtils.getInstance().put(HAS_IMPORT_CER_NEW, true);
        }

        // Any exception while configuring the HTTP client is printed and swallowed, so the rest of
        // startup still runs.
        try {
            // init okgo
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS)
                    .connectTimeout(10000, TimeUnit.MILLISECONDS);
            // Requests get 10-second read, write and connect timeouts and one retry.
            OkGo.getInstance()
                    .init(this)
                    .setRetryCount(1)
                    .setOkHttpClient(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The subscription pairs with onEvent below and is removed in onTerminate.
        EventBus.getDefault().register(this);

        // init server config
        AppConfigStore.getInstance().init(false, AssetUtils.readAsset("server"));

        // init ads
        AdsManager.getInstance().init(false, AssetUtils.readAsset("audience_init.json"), 0, ContextCompat.getColor(this, R.color.ads_accent));
        // Debug and test modes are switched off explicitly right after init.
        AdsManager.getInstance().setDebugMode(false);
        AdsManager.getInstance().setTestMode(false);

        // log cache for openvpn
        VpnStatus.initLogCache(getCacheDir());
    }

    /**
     * Delivered on the main thread; every open activity is closed through the base class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishAllActivityEvent event) {
        finishAllActivity();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.i("Application onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
    }
}

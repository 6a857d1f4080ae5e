/*
 * Shows the privacy notice, and on each resume inside the EEA (or where location is unknown)
 * builds and loads a Google ad consent form. The Accept button is hidden behind a progress bar
 * while the form loads. The intent action read in initViews decides where Accept leads: closing
 * back to settings, starting the main screen, or a first-run path that shows the consent form once
 * before the guide screen. The form's listener receives this activity, and goIabPage and
 * showAcceptBtn are package-visible.
 */
package com.valtavo.base.gdpr;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;
import com.valtavo.base.util.ActionNames;
import com.valtavo.base.guide.GuideActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action values compared in onAccept; any other action, or none, takes the first-run path.
     */
    public static final String SHOW_CONSENT_WHEN_LOAD = "show_consent_when_load";
    public static final String SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS = "show_consent_when_load_from_settings";

    public String action;

    /**
     * consentFormLoaded and hasShowConsent gate the consent form in onAccept; in this class only
     * onResume writes hasShowConsent, resetting it to false.
     */
    ConsentForm consentForm;
    TextView btnAccept;
    boolean consentFormLoaded;
    private ProgressBar btnProgressBar;
    boolean hasShowConsent;

    public PrivacyActivity() {
        super(R.layout.activity_privacy);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // The action is read once at creation and decides the Accept flow for the life of this
        // screen.
        action = getIntent().getAction();
        Logger.d("getIntent().getAction() = " + getIntent().getAction());
        ImageView ivAppIcon = findViewById(R.id.ivAppIcon);
        ivAppIcon.setImageDrawable(AppUtils.getAppIcon());

        TextView tvPrivacyContent = findViewById(R.id.tvPrivacyContent);
        tvPrivacyContent.setText(getString(R.string.privacy_content, AppUtils.getAppName()));

        TextView tvPrivacyLink = findViewById(R.id.tvPrivacyLink);
        // The link text is stored as HTML markup and rendered through Html.fromHtml.
        tvPrivacyLink.setText(Html.fromHtml(getString(R.string.privacy_detail_link)));
        tvPrivacyLink.setOnClickListener(new PrivacyLinkClickListener(this));

        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this);

        btnProgressBar = findViewById(R.id.btnProgressBar);
    }

    public void onAccept(View v) {
        // Ignores Accept while the button is hidden, that is while the consent form is loading.
        if (btnAccept.getVisibility() != View.VISIBLE) return;

        boolean isVip = SPUtils.getInstance().getBoolean("is_vip");

        if (TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS)) {

            // Opened from settings: the user is already past onboarding, so the screen just
            // closes.
            finish();

        } else if (TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD)) {

            Intent intent = new Intent();
            // Starts whatever activity handles the built main action, then closes this screen.
            intent.setAction(ActionNames.buildAction(".MAIN"));
            startActivity(intent);
            finish();

        } else {
            /*
             * 同意窗口已加载但尚未显示、非 VIP 且页面在前台时，先弹出同意窗口
             * */
            if (consentForm != null && consentFormLoaded && !hasShowConsent && !isVip && isResumed) {
                consentForm.show();
            } else {
                GuideActivity.startGuideActivity(this);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAccept) {
            onAccept(v);
        }
    }

    public void onExit(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume inside the EEA or at an unknown location resets hasShowConsent and loads a
        // fresh form, so coming back to this screen rebuilds the form.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            hasShowConsent = false;
            buildAndShowConsentForm();
        }
    }

    private void buildAndShowConsentForm() {
        // If the URL fails to parse, privacyUrl stays null and is still passed to the builder.
        URL privacyUrl = null;
        try {
           privacyUrl = new URL("http://app-policy.example/2018/11/policy-page.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Hides Accept before loading starts; the button comes back only through showAcceptBtn.
        showLoadingProgress();

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener(this))
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption();

        // The ad-free choice is offered only when some installed activity handles the IAB action.
        if (hasIabActivity()){
            builder.withAdFreeOption();
        }

        consentForm = builder.build();
        consentForm.load();
    }

    final void goIabPage() {
        try {
            Intent it = new Intent();
            it.setAction(ActionNames.buildAction(".IabAction"));
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.operation_failed);
        }
    }

    private boolean hasIabActivity() {

        try {
            Intent it = new Intent();
            it.setAction(ActionNames.buildAction(".IabAction"));
            // resolveActivity returns null when no activity matches, which leads to the false
            // return.
            if (it.resolveActivity(getPackageManager()) != null){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reverses showLoadingProgress; no method in this class calls it.
     */
    final void showAcceptBtn() {
        btnAccept.setVisibility(View.VISIBLE);
        btnProgressBar.setVisibility(View.GONE);
    }

    private void showLoadingProgress() {
        btnAccept.setVisibility(View.GONE);
        btnProgressBar.setVisibility(View.VISIBLE);
    }
}

package com.valtavo.base.gdpr;

import android.view.View;

/**
 * Tapping the privacy link opens the privacy page.
 */
class PrivacyLinkClickListener implements View.OnClickListener {

    final PrivacyActivity activity;

    PrivacyLinkClickListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every tap opens the page again; nothing here blocks repeated taps.
        activity.openPrivacyPage();
    }
}

package com.valtavo.base.guide;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;
import com.valtavo.base.util.ActionNames;

/**
 * One-page guide shown after the first privacy Accept; its button opens the main screen and marks
 * the guide done, so later launches skip the privacy screen and the guide.
 */
public class GuideActivity extends BaseActivity {

    private static final String KEY_GUIDE_COMPLETED = "key_guide_completed";

    public GuideActivity() {
        super(R.layout.activity_guide);
    }

    /** True until the guide has been completed once. */
    public static boolean canShowGuide() {
        // A missing key reads false, so a fresh install shows the guide.
        return !SPUtils.getInstance().getBoolean(KEY_GUIDE_COMPLETED);
    }

    public static void startGuideActivity(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_guide_start).setOnClickListener(v -> {
            // Saved before the main screen starts, so the guide counts as done even if the user
            // never comes back here.
            SPUtils.getInstance().put(KEY_GUIDE_COMPLETED, true);
            // An implicit action: in package a.b this is "a.b.MAIN", which some activity must
            // declare in its intent filter.
            startActivity(new Intent(ActionNames.buildAction(".MAIN")));
            // Finished so Back from the main screen does not return to the guide.
            finish();
        });
    }
}

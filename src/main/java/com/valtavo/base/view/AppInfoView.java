package com.valtavo.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.valtavo.base.R;

/**
 * The splash's app icon and name over a progress bar; startAnim fills the bar over the set duration
 * and the listener hears when it ends, on time or through endAnim.
 */
public class AppInfoView extends LinearLayout {

    public interface AnimListener {
        void onAnimEnd();
    }

    private final ProgressBar progressBar;
    private AnimListener animListener;
    /**
     * Read by startAnim only, so setDuration does not change a run already going.
     */
    private long duration = 1000L;
    private ValueAnimator animator;

    public AppInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_app_info, this);
        ((ImageView) findViewById(R.id.iv_app_info_icon)).setImageDrawable(AppUtils.getAppIcon());
        ((TextView) findViewById(R.id.tv_app_info_name)).setText(AppUtils.getAppName());
        progressBar = findViewById(R.id.pb_app_info);
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Starts again from empty; a run still going is dropped without telling the listener. */
    public void startAnim() {
        if (animator != null) {
            // Listeners go first because cancel also ends the animation; otherwise the dropped run
            // would report an end.
            animator.removeAllListeners();
            animator.cancel();
        }
        // For example, a bar with max 100 and the default duration rises from 0 to 100 over 1000
        // ms.
        animator = ValueAnimator.ofInt(0, progressBar.getMax()).setDuration(duration);
        animator.addUpdateListener(animation -> progressBar.setProgress((Integer) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so it can be set or cleared at any
                // time before that.
                if (animListener != null) {
                    animListener.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    /** Jumps to the end of a running animation, which tells the listener once. */
    public void endAnim() {
        if (animator != null && animator.isStarted()) {
            // end() on an animator that is not started would run it and end it again; this check
            // keeps it to one end report.
            animator.end();
        }
    }
}

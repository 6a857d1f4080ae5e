/*
 * Runs a one-at-a-time connectivity check: tapping the button or the title hides the button, shows
 * a spinner and starts ConnectionTestThread with this fragment. handleMessage takes a
 * MSG_CHECK_CONNECT message, restores the button and writes the CharSequence it carries into the
 * title. The isTesting flag keeps a second tap from starting another thread until that message has
 * arrived.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.facebook.ads.R;
import com.valtavo.base.BaseFragment;

public class TestConnectionFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {
    /**
     * Message code that handleMessage treats as a finished check.
     */
    public static final int MSG_CHECK_CONNECT = 100;
    private TextView tvCheckBtn, tvCheckTitle;
    private ProgressBar progressBar;
    private boolean isTesting;

    /**
     * Created at construction, so messages are handled on that thread's looper, and handleMessage
     * can touch the views.
     */
    Handler handler = new Handler(this);

    private void checkConnectivity() {
        Logger.d("isTesting = " + isTesting);
        // A tap while a check is running is ignored, so only one test thread exists at a time.
        if (isTesting) {
            return;
        } else {
            isTesting = true;
        }

        tvCheckBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        new ConnectionTestThread(this).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_CONNECT:
                // Cleared even when detached, so a later view can start a new check.
                isTesting = false;
                if (isAdded()) {
                    tvCheckBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // msg.obj must be a CharSequence or this cast throws.
                    CharSequence text = (CharSequence) msg.obj;
                    tvCheckTitle.setText(text);
                }
                break;
            default:
                break;
        }
        // Returning false lets Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_connection, container, false);
        tvCheckBtn = view.findViewById(R.id.tv_check_btn);
        tvCheckBtn.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        tvCheckTitle = view.findViewById(R.id.tv_check_title);
        tvCheckTitle.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_btn:
            case R.id.tv_check_title:
                checkConnectivity();
                break;
        }
    }
}

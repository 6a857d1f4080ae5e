/*
 * Offers one feedback button whose label and action both follow
 * AppConfigStore.isReportLogEnabled(). The label is read on each resume and the action on each
 * click, so a change to the flag in between shows up on the click first.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.base.share.ShareHelper;

import de.blinkt.openvpn.R;

/**
 * Support screen offering feedback; with log reporting enabled the button reports the connect log.
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener {
    private TextView tvFeedbackBtn;

    private void reportConnectLog() {
        ReportErrorDialog reportErrorDialog = new ReportErrorDialog(getActivity());
        // The dismiss listener receives this fragment so it can act when the report dialog closes.
        reportErrorDialog.setOnDismissListener(new ContactUsDismissListener(this));
        reportErrorDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        tvFeedbackBtn = view.findViewById(R.id.tv_feedback_btn);
        tvFeedbackBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume rather than onCreateView so a flag change made elsewhere is shown when
        // the screen returns.
        tvFeedbackBtn.setText(AppConfigStore.getInstance().isReportLogEnabled() ? R.string.report_log_btn_text : R.string.settings_feedback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback_btn:
                if (AppConfigStore.getInstance().isReportLogEnabled()) {
                    reportConnectLog();
                } else {
                    // Without log reporting, the button sends a feedback email through ShareHelper
                    // instead.
                    ShareHelper.sendFeedbackEmail(getActivity());
                }
                break;
        }
    }
}

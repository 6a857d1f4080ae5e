package com.valtavo.allconnect.zendesk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.valtavo.allconnect.R;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Asks the user what went wrong and sends it with the connection log as a feedback mail.
 */
public class ReportErrorDialog extends Dialog {

    private static final String FEEDBACK_ADDRESS = "contact@app-mail.example";

    private final EditText etContent;

    public ReportErrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report_error);
        etContent = findViewById(R.id.et_report_content);
        findViewById(R.id.btn_report_send).setOnClickListener(v -> send());
    }

    /** Opens the mail app with the text and the log; without a mail app a toast says so. */
    private void send() {
        Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 narrows the choice to mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {FEEDBACK_ADDRESS});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_error_subject));
        // The user's text comes first, then the log header and the whole connection log.
        intent.putExtra(Intent.EXTRA_TEXT, etContent.getText() + "\n\n" + context.getString(R.string.report_error_log_header)
                + "\n" + VpnStatus.getLogText());
        // Without this check, startActivity would throw ActivityNotFoundException when no app
        // handles the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.report_error_subject));
            // NEW_TASK lets the chooser start even when the dialog's context is not an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
            // Dismissed only once a mail app opens, so the typed text is kept when there is none.
            dismiss();
        } else {
            Toast.makeText(context, R.string.report_error_no_mail, Toast.LENGTH_SHORT).show();
        }
    }
}

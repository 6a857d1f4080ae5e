/*
 * A dialog with no title bar, built from the loading layout; setMessage changes the text of its
 * message view.
 */
package com.valtavo.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.valtavo.base.R;

/**
 * Small progress dialog: a spinner beside a message.
 */
public class LoadingDialog extends Dialog {

    private final TextView tvMessage;

    public LoadingDialog(Context context, int style) {
        super(context, style);
        // This must run before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        tvMessage = findViewById(R.id.tv_loading_msg);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}

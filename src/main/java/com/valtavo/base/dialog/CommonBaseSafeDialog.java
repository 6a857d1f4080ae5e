/*
 * Show and dismiss both check the activity behind the dialog's context before going to Dialog; the
 * buttons dismiss first and then call the listener, so the listener sees the dialog already
 * closed.
 */
package com.valtavo.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtavo.base.R;

/**
 * Confirm/cancel dialog that is shown and dismissed only while its activity is alive. Either button
 * closes it and tells the listener.
 */
public class CommonBaseSafeDialog extends Dialog {

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    protected final TextView tvTitle;
    protected final TextView tvMessage;
    protected final TextView btnConfirm;
    protected final TextView btnCancel;
    private DialogListener dialogListener;

    public CommonBaseSafeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        tvTitle = findViewById(R.id.tv_dialog_title);
        tvMessage = findViewById(R.id.tv_dialog_msg);
        btnConfirm = findViewById(R.id.btn_dialog_confirm);
        btnCancel = findViewById(R.id.btn_dialog_cancel);
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onConfirm();
            }
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onCancel();
            }
        });
    }

    public CommonBaseSafeDialog setDialogButtonListener(DialogListener listener) {
        this.dialogListener = listener;
        return this;
    }

    public void setTitleText(int titleResId) {
        // The title view is shown here whatever visibility the layout gives it.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleResId);
    }

    public void setMessage(int messageResId) {
        tvMessage.setText(messageResId);
    }

    private boolean isActivityAlive() {
        Context context = getContext();
        // Unwraps context wrappers, such as the theme wrapper a dialog gets, until an Activity or
        // a plain context is reached.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // A context with no activity behind it counts as alive; an activity counts as alive until
        // it is finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    @Override
    public void show() {
        if (isActivityAlive()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // When the activity is finishing the dialog is left as it is, so a button press then
        // closes nothing but still calls the listener.
        if (isShowing() && isActivityAlive()) {
            super.dismiss();
        }
    }
}

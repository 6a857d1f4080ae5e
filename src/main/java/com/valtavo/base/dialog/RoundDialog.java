package com.valtavo.base.dialog;

import android.app.Activity;
import android.content.Context;

import com.valtavo.base.R;

/**
 * Confirm/cancel dialog with rounded corners, a title and a message.
 */
public class RoundDialog extends CommonBaseSafeDialog {

    public RoundDialog(Context context) {
        super(context);
        // The drawable replaces the window's default background; this is where the rounded corners
        // come from.
        getWindow().setBackgroundDrawableResource(R.drawable.bg_round_dialog);
    }

    /**
     * Shows the dialog at once; the caller may still set its button listener on the result.
     */
    public static RoundDialog showDialog(Activity activity, int titleRes, int msgRes, boolean cancelable) {
        RoundDialog dialog = new RoundDialog(activity);
        dialog.setTitleText(titleRes);
        dialog.setMessage(msgRes);
        // With false, neither the back key nor a touch outside can cancel the dialog.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}

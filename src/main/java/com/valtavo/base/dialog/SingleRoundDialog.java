package com.valtavo.base.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * Rounded confirm/cancel dialog with a message and no title.
 */
public class SingleRoundDialog extends RoundDialog {

    public SingleRoundDialog(Context context) {
        super(context);
    }

    /**
     * Shows the dialog at once; the caller may still set its button listener on the result.
     */
    public static SingleRoundDialog showDialog(Activity activity, int msgRes) {
        SingleRoundDialog dialog = new SingleRoundDialog(activity);
        // Only the message is set; unlike RoundDialog.showDialog, no title is set and
        // setCancelable is not called.
        dialog.setMessage(msgRes);
        dialog.show();
        return dialog;
    }
}

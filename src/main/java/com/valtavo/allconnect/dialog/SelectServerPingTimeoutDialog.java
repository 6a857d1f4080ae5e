package com.valtavo.allconnect.dialog;

import android.content.Context;

import com.valtavo.allconnect.R;
import com.valtavo.base.dialog.CommonBaseSafeDialog;

/**
 * Asks whether to use a slow choice anyway: a country ("type_country") or a server ("type_server")
 * whose ping is 1000 ms or more. Confirm uses it, cancel lets the user pick another.
 */
public class SelectServerPingTimeoutDialog extends CommonBaseSafeDialog {

    public SelectServerPingTimeoutDialog(Context context, String type) {
        super(context);
        setTitleText(R.string.ping_timeout_title);
        // Any type other than "type_country" gets the server message.
        setMessage("type_country".equals(type) ? R.string.ping_timeout_country_msg : R.string.ping_timeout_server_msg);
        btnConfirm.setText(R.string.ping_timeout_use_anyway);
        btnCancel.setText(R.string.ping_timeout_choose_other);
    }
}

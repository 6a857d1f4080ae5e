package com.valtavo.allconnect.dialog;

import android.content.Context;

import com.valtavo.allconnect.R;
import com.valtavo.base.dialog.CommonBaseSafeDialog;

/**
 * Told when the VPN engine cannot open the tun: rebooting the device usually helps. Confirm offers
 * to report the connection log (the caller wires that).
 */
public class OpenTunErrorDialog extends CommonBaseSafeDialog {

    public OpenTunErrorDialog(Context context) {
        super(context);
        setTitleText(R.string.open_tun_error_title);
        setMessage(R.string.open_tun_error_msg);
        // Only the label changes here; the report action comes from the caller's confirm listener.
        btnConfirm.setText(R.string.open_tun_error_report);
    }
}

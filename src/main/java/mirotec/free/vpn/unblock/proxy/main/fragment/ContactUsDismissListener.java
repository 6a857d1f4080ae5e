/*
 * Dialog dismiss listener tied to a ContactUsFragment. Its onDismiss body is empty, so dismissing
 * the dialog starts nothing further.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.content.DialogInterface;

class ContactUsDismissListener implements DialogInterface.OnDismissListener {
    final ContactUsFragment fragment;

    ContactUsDismissListener(ContactUsFragment contactUsFragment) {
        this.fragment = contactUsFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}

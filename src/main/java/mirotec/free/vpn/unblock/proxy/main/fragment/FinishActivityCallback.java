/*
 * Dialog listener for a ConnectFragment. Confirming finishes the fragment's hosting activity, and
 * cancelling leaves it open and changes nothing.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import com.valtavo.base.dialog.CommonBaseSafeDialog;

class FinishActivityCallback implements CommonBaseSafeDialog.DialogListener {
    final ConnectFragment fragment;

    FinishActivityCallback(ConnectFragment connectFragment) {
        this.fragment = connectFragment;
    }

    @Override
    public void onConfirm() {
        this.fragment.getActivity().finish();
    }

    @Override
    public void onCancel() {
    }
}

/*
 * A compound connect button that shows one VPN state at a time. It uses a background, an icon, a
 * label, a forward progress bar and a reverse progress bar. Each state setter writes the selected
 * flag, label text and visibility of every child, so the look depends only on the last setter
 * called, whatever came before. The in-progress states show a label and a spinner, while the idle
 * and connected states show only the icon.
 */
package mirotec.free.vpn.unblock.proxy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.blinkt.openvpn.R;

public class ConnectButton extends FrameLayout {
    private FrameLayout connectBtn;
    private ImageView ivConnect;
    private ProgressBar progressBar;
    private ProgressBar progressBarReverse;
    private TextView tvConnect;

    public ConnectButton(Context context) {
        super(context);
        setupViews(context);
    }

    public ConnectButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews(context);
    }

    public ConnectButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupViews(context);
    }

    /**
     * Every constructor calls this before any state setter can run, because each setter reads the
     * child views found here.
     */
    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_connect_button, this);
        this.connectBtn = findViewById(R.id.btn_connect);
        this.tvConnect = findViewById(R.id.tv_connect);
        this.ivConnect = findViewById(R.id.ic_connect);
        this.progressBar = findViewById(R.id.progress_bar);
        this.progressBarReverse = findViewById(R.id.progress_bar_reverse);
    }

    /**
     * Connected is the only state that marks both the background and the icon as selected, so the
     * selected drawables show success.
     */
    public void setConnected() {
        this.connectBtn.setSelected(true);
        // The label is given the connected text even though it is hidden next, so it reads
        // correctly if another path makes it visible.
        this.tvConnect.setText(R.string.vpn_state_connected);
        this.tvConnect.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.progressBarReverse.setVisibility(View.GONE);
        this.ivConnect.setVisibility(View.VISIBLE);
        this.ivConnect.setSelected(true);
    }

    /**
     * Forward spinner with the connecting label. The icon is hidden, so the spinner and text
     * replace it while the connection is being set up.
     */
    public void setConnecting() {
        this.connectBtn.setSelected(false);
        this.tvConnect.setVisibility(View.VISIBLE);
        this.tvConnect.setText(R.string.vpn_state_connecting);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBarReverse.setVisibility(View.GONE);
        this.ivConnect.setSelected(false);
        this.ivConnect.setVisibility(View.GONE);
    }

    public void setDefault() {
        this.connectBtn.setSelected(false);
        this.tvConnect.setText(R.string.vpn_state_default);
        this.tvConnect.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.progressBarReverse.setVisibility(View.GONE);
        this.ivConnect.setSelected(false);
        this.ivConnect.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the same result as setDefault: icon visible and unselected, label hidden, both
     * spinners hidden.
     */
    public void setDisable() {
        this.connectBtn.setSelected(false);
        this.tvConnect.setText(R.string.vpn_state_default);
        this.tvConnect.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.progressBarReverse.setVisibility(View.GONE);
        this.ivConnect.setSelected(false);
        this.ivConnect.setVisibility(View.VISIBLE);
    }

    /**
     * Only this state uses the reverse progress bar, which tells disconnecting apart from the
     * forward spinner states.
     */
    public void setDisconnecting() {
        this.connectBtn.setSelected(false);
        this.tvConnect.setVisibility(View.VISIBLE);
        this.tvConnect.setText(R.string.vpn_state_disconnecting);
        this.progressBar.setVisibility(View.GONE);
        this.progressBarReverse.setVisibility(View.VISIBLE);
        this.ivConnect.setSelected(false);
        this.ivConnect.setVisibility(View.GONE);
    }

    /**
     * Loading, selecting and testing match connecting except for the label text, so only the
     * string tells these states apart.
     */
    public void setLoading() {
        this.connectBtn.setSelected(false);
        this.tvConnect.setVisibility(View.VISIBLE);
        this.tvConnect.setText(R.string.vpn_state_loading);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBarReverse.setVisibility(View.GONE);
        this.ivConnect.setSelected(false);
        this.ivConnect.setVisibility(View.GONE);
    }

    public void setSelecting() {
        this.connectBtn.setSelected(false);
        this.tvConnect.setVisibility(View.VISIBLE);
        this.tvConnect.setText(R.string.vpn_state_selecting);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBarReverse.setVisibility(View.GONE);
        this.ivConnect.setSelected(false);
        this.ivConnect.setVisibility(View.GONE);
    }

    public void setTesting() {
        this.connectBtn.setSelected(false);
        this.tvConnect.setVisibility(View.VISIBLE);
        this.tvConnect.setText(R.string.vpn_state_testing);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBarReverse.setVisibility(View.GONE);
        this.ivConnect.setSelected(false);
        this.ivConnect.setVisibility(View.GONE);
    }
}

/*
 * Holds one connection mode string plus current and enable flags. It maps the mode to a display
 * string resource. Equality and hashing use only the mode, so two beans with the same mode but
 * different titles or flags count as the same item.
 */
package mirotec.free.vpn.unblock.proxy.bean;

import android.text.TextUtils;

import de.blinkt.openvpn.R;

public class ModeBean {

    private String mode;
    private String modeTitle;
    private boolean current;
    private boolean enable;

    public ModeBean() {

    }

    public ModeBean(String mode) {
        this.mode = mode;
    }

    /**
     * Matching is exact and case-sensitive: "OPEN", "UDP", "TCP", "IKEv2" and "PROXY" each have
     * their own string. Any other value, including "udp" or null, falls back to the auto string.
     */
    private int getModeNameResIdByType(String mode) {
        if (TextUtils.equals(mode, "OPEN")) {
            return R.string.connect_mode_open;
        } else if (TextUtils.equals(mode, "UDP")) {
            return R.string.connect_mode_open_udp;
        } else if (TextUtils.equals(mode, "TCP")) {
            return R.string.connect_mode_open_tcp;
        } else if (TextUtils.equals(mode, "IKEv2")) {
            return R.string.connect_mode_ike_v2;
        } else if (TextUtils.equals(mode, "PROXY")) {
            return R.string.connect_mode_ss;
        }
        return R.string.connect_mode_auto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModeBean)) return false;

        ModeBean modeBean = (ModeBean) o;

        // Null-safe comparison: two beans with null modes are equal, which keeps equals consistent
        // with hashCode returning 0 for a null mode.
        return mode != null ? mode.equals(modeBean.mode) : modeBean.mode == null;

    }

    public String getMode() {
        return mode;
    }

    public String getModeTitle() {
        return modeTitle;
    }

    /**
     * Derived on every call from the current mode; modeTitle is a separate field and is not used
     * here.
     */
    public int getModeTitleResId() {
        return getModeNameResIdByType(mode);
    }

    @Override
    public int hashCode() {
        return mode != null ? mode.hashCode() : 0;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setModeTitle(String modeTitle) {
        this.modeTitle = modeTitle;
    }
}

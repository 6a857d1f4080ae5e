/*
 * Holds an int flag with plain accessors. isProtect prints the simple names of both classes in
 * this package and logs whether the EasyClass name equals the EasyProtect canonical name. It
 * returns false in every case.
 */
package mirotec.free.vpn.unblock.proxy.easy;

import android.text.TextUtils;
import android.util.Log;

public class EasyProtect {

    public static final String TAG = "EasyProtect";
    private int flag;

    public EasyProtect(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public boolean isProtect() {
        EasyClass easyClass = new EasyClass("");


        System.out.println(EasyProtect.class.getSimpleName());
        System.out.println(EasyClass.class.getSimpleName());


        boolean equals = TextUtils.equals(EasyClass.class.getName(), EasyProtect.class.getCanonicalName());
        Log.d("EasyProtect", "result = " + equals);
        return false;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

package com.valtavo.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.Utils;

import java.io.InputStream;
import java.util.Locale;

/**
 * Country flags, read from the assets flags/&lt;COUNTRY&gt;.png; "DEFAULT" is the fallback image.
 */
public class FlagHelper {

    /**
     * The flag of the country code, or the "DEFAULT" image when there is none for it.
     */
    public static Bitmap getFlag(String country) {
        if (country == null) {
            return null;
        }
        // Locale.US keeps the upper-casing the same under every device language: "de" opens
        // "flags/DE.png".
        try (InputStream in = Utils.getApp().getAssets().open("flags/" + country.toUpperCase(Locale.US) + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // One fallback only: when DEFAULT itself fails, null is returned instead of recursing
            // again.
            return "DEFAULT".equals(country) ? null : getFlag("DEFAULT");
        }
    }
}

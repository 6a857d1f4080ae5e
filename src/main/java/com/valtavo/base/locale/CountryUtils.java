package com.valtavo.base.locale;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Country names for ISO country codes.
 */
public class CountryUtils {

    /**
     * The name of the country in the device's language, e.g. "DE" gives "Germany"; an empty code
     * or one the platform does not know comes back as it is.
     */
    public static String getCountryName(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        // A locale with only a country set; the name comes in the default locale's language.
        String name = new Locale("", code).getDisplayCountry();
        return TextUtils.isEmpty(name) ? code : name;
    }
}

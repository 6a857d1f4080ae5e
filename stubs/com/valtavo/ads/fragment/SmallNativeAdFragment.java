// Stand-in for the Valtavo ad SDK's SmallNativeAdFragment (com.valtavo.ads.fragment): no ad, an empty view.
package com.valtavo.ads.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The place of a small native ad; with no ad network it stays empty.
 */
public class SmallNativeAdFragment extends Fragment {

    /** The two values would pick the ad's look; there is no ad to dress. */
    public static SmallNativeAdFragment newInstance(int style, int color) {
        return new SmallNativeAdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}

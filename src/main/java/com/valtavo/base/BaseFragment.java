package com.valtavo.base;

import android.support.v4.app.Fragment;

/**
 * Base of the home cards.
 */
public abstract class BaseFragment extends Fragment {
}

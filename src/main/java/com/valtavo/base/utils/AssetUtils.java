package com.valtavo.base.utils;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the app's assets as text.
 */
public class AssetUtils {

    /**
     * The UTF-8 text of the asset, or "" when it cannot be read.
     */
    public static String readAsset(String name) {
        try (InputStream in = Utils.getApp().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Read in 4 KB chunks; decoding waits until every byte is in, so a multi-byte
            // character split between chunks stays whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty asset also gives "", so callers cannot tell it from a failed read.
            return "";
        }
    }
}

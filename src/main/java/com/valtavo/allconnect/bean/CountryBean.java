/*
 * Group row of the expandable server list. AbstractExpandableItem holds the ServerBean children
 * that appear under it when expanded. getItemType returns 0 while ServerBean returns 1, which lets
 * the multi-type adapter pick the layout. The flag bitmap is looked up from the country code
 * through FlagHelper on each call; this class keeps no copy.
 */
package com.valtavo.allconnect.bean;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.base.util.FlagHelper;

/**
 * A country of the server list (type 0) that expands into its servers.
 */
public class CountryBean extends AbstractExpandableItem<ServerBean> implements MultiItemEntity {

    private String country;
    private String countryName;
    private int load;
    private long pingTime;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public long getPingTime() {
        return pingTime;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public Bitmap getCountryFlag() {
        return FlagHelper.getFlag(country);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}

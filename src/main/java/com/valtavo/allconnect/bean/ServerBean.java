/*
 * One server of the config, decoded by fastjson. The same objects sit in AppConfigStore's lists,
 * are returned as the current server and appear as children of a CountryBean in the server list.
 * Type 1, against CountryBean's 0, lets the list adapter tell the rows apart.
 */
package com.valtavo.allconnect.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.base.util.FlagHelper;

/**
 * One VPN server of the config; a server row (type 1) of the server list.
 */
public class ServerBean implements MultiItemEntity {

    private String host;
    private String password;
    private String country;
    private String countryName;
    private String aliaName;
    private int load;
    private long pingTime;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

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

    public String getAliaName() {
        return aliaName;
    }

    public void setAliaName(String aliaName) {
        this.aliaName = aliaName;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    /** Milliseconds of the last ping of this server. */
    public long getPingTime() {
        return pingTime;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    /**
     * Left out when the bean is turned into JSON; the flag is a bitmap looked up by country on
     * each call.
     */
    @JSONField(serialize = false)
    public Bitmap getCountryFlag() {
        return FlagHelper.getFlag(country);
    }

    /**
     * Also kept out of JSON; it is a constant, not data.
     */
    @JSONField(serialize = false)
    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public String toString() {
        // For logs: countryName "France", aliaName "Paris 2", host "fr2" and pingTime 120 give
        // "France/Paris 2@fr2 120ms"; a null part prints as null.
        return countryName + "/" + aliaName + "@" + host + " " + pingTime + "ms";
    }
}

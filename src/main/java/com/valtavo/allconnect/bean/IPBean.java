/*
 * Filled by fastjson from the IP-info answer. AppConfigStore keeps it as JSON in SPUtils and takes
 * its country, falling back to the locale's when that is absent or empty.
 */
package com.valtavo.allconnect.bean;

/**
 * Where this device's address is, as the IP-info service answers.
 */
public class IPBean {

    private String ip;
    private String country;
    private String city;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

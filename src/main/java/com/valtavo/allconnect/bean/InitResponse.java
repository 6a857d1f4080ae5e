/*
 * fastjson fills it from the config JSON, matching keys to these property names.
 * AppConfigStore.init copies every field into the store except the two ads objects. Absent keys
 * leave lists and maps null, proxyPort 0 and proxyAllow false. The store's setters turn null
 * server and port lists into empty lists, while null maps are kept and checked where they are
 * read.
 */
package com.valtavo.allconnect.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The decoded server configuration.
 */
public class InitResponse {

    /**
     * Servers for everyone; the default-server lookup and getServersToPing in AppConfigStore
     * search only this list, not vipServerList.
     */
    private List<ServerBean> servers;
    /**
     * AppConfigStore only checks whether this list is empty, in isCountryDefaultVipServerEnabled.
     */
    private List<ServerBean> vipServerList;
    /**
     * The store keeps the port list it is given rather than a copy, unlike the server lists.
     */
    private List<Integer> tcpPorts;
    private List<Integer> udpPorts;
    /** Address the connection test requests. */
    private String tester;
    /** Cipher of the PROXY mode. */
    private String method;
    /**
     * Port for the PROXY mode; 0 when the config has none.
     */
    private int proxyPort;
    /** Whether the PROXY mode may be used. */
    private boolean proxyAllow;
    /** Country code to the host of its default server. */
    private Map<String, String> defaultServers;
    /** Country code ("default" for the rest) to the connect modes offered there. */
    private Map<String, List<String>> autoModeMap;
    /**
     * Kept as undecoded JSON objects; AppConfigStore.init does not read them.
     */
    private JSONObject contentAdsConfig;
    private JSONObject familyAdsConfig;

    public List<ServerBean> getServers() {
        return servers;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    public List<ServerBean> getVipServerList() {
        return vipServerList;
    }

    public void setVipServerList(List<ServerBean> vipServerList) {
        this.vipServerList = vipServerList;
    }

    public List<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public void setTcpPorts(List<Integer> tcpPorts) {
        this.tcpPorts = tcpPorts;
    }

    public List<Integer> getUdpPorts() {
        return udpPorts;
    }

    public void setUdpPorts(List<Integer> udpPorts) {
        this.udpPorts = udpPorts;
    }

    public String getTester() {
        return tester;
    }

    public void setTester(String tester) {
        this.tester = tester;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public boolean getProxyAllow() {
        return proxyAllow;
    }

    public void setProxyAllow(boolean proxyAllow) {
        this.proxyAllow = proxyAllow;
    }

    public Map<String, String> getDefaultServers() {
        return defaultServers;
    }

    public void setDefaultServers(Map<String, String> defaultServers) {
        this.defaultServers = defaultServers;
    }

    public Map<String, List<String>> getAutoModeMap() {
        return autoModeMap;
    }

    public void setAutoModeMap(Map<String, List<String>> autoModeMap) {
        this.autoModeMap = autoModeMap;
    }

    public JSONObject getContentAdsConfig() {
        return contentAdsConfig;
    }

    public void setContentAdsConfig(JSONObject contentAdsConfig) {
        this.contentAdsConfig = contentAdsConfig;
    }

    public JSONObject getFamilyAdsConfig() {
        return familyAdsConfig;
    }

    public void setFamilyAdsConfig(JSONObject familyAdsConfig) {
        this.familyAdsConfig = familyAdsConfig;
    }
}

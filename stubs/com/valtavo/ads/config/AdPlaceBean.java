// Stand-in for the Valtavo ad SDK's AdPlaceBean (com.valtavo.ads.config): settings of one ad place.
package com.valtavo.ads.config;

/**
 * An ad place: its time limit in seconds and whether a load for it is running.
 */
public class AdPlaceBean {
    private final int limit;
    private boolean loading;

    public AdPlaceBean(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}

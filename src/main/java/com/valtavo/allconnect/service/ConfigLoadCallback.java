/*
 * Each request of a load gets its own callback; both outcomes are logged through saveLoadLog with
 * the service's shared start time, and only a success arriving before the service has handled a
 * result goes on to onLoadSuccess.
 */
package com.valtavo.allconnect.service;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valtavo.allconnect.R;
import com.valtavo.base.AnalyticsTracker;

/**
 * Result of one config request: logs it, and hands the first successful body to the service with
 * its source and timing.
 */
class ConfigLoadCallback extends StringCallback {
    private final LoadDataService service;
    private final String url;

    ConfigLoadCallback(LoadDataService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void onSuccess(Response<String> response) {
        long now = System.currentTimeMillis();
        service.saveLoadLog(response, url, true, service.loadStartTime, now);
        if (service.loadHandled) {
            return;
        }
        // The source is github when the url contains the github init url resource, api otherwise;
        // it is stored with the load time and the cost in milliseconds and logged as an analytics
        // event.
        String source = url.contains(service.getString(R.string.github_init_url))
                ? "data_load_from_github" : "data_load_from_api";
        SPUtils.getInstance().put("load_source", source);
        SPUtils.getInstance().put("load_time", now);
        SPUtils.getInstance().put("load_cost_time", String.valueOf(now - service.loadStartTime));
        AnalyticsTracker.logEvent(source);
        service.onLoadSuccess(response.body(), true, source);
    }

    @Override
    public void onError(Response<String> response) {
        service.saveLoadLog(response, url, false, service.loadStartTime, System.currentTimeMillis());
    }
}

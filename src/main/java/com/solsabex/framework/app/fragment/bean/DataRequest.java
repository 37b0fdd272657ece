package com.solsabex.framework.app.fragment.bean;

import com.solsabex.framework.network.BaseResult;

/**
 * Names a cached response by its URL and the empty result object to parse it into.
 */
public class DataRequest {

    public String url;
    public BaseResult result;

    public DataRequest(String url, BaseResult result) {
        this.url = url;
        this.result = result;
    }
}

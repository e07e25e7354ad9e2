// Stand-in for AndBase's AbResult (the JSON response envelope), written from the app's callers.
package com.andbase.library.http.model;

import com.andbase.library.util.AbJsonUtil;

/**
 * Response envelope: {"resultCode": int, "resultMessage": String}. resultCode &gt; 0 means success,
 * -2 "log in first". Response beans extend it and are read with AbJsonUtil.fromJson.
 */
public class AbResult {

    private int resultCode;
    private String resultMessage;

    public AbResult() {
    }

    /** Reads the envelope from a response body; empty or invalid JSON gives resultCode -1. */
    public AbResult(String json) {
        AbResult r = AbJsonUtil.fromJson(json, AbResult.class);
        if (r == null) {
            resultCode = -1;
        } else {
            resultCode = r.resultCode;
            resultMessage = r.resultMessage;
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}

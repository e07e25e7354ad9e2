// Stand-in for AndBase's AbRequestParams, written from the app's callers.
package com.andbase.library.http.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: text values and files, in insertion order. Putting a key again replaces its
 * value; putting a null value removes the key, so it is not sent.
 */
public class AbRequestParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public AbRequestParams() {
    }

    public void put(String key, String value) {
        remove(key);
        if (value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        remove(key);
        if (file != null) {
            fileParams.put(key, file);
        }
    }

    public void remove(String key) {
        urlParams.remove(key);
        fileParams.remove(key);
    }

    public int size() {
        return urlParams.size() + fileParams.size();
    }

    /** Text values, read by AbHttpUtil. */
    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /** File values, read by AbHttpUtil; any file makes a POST multipart. */
    public Map<String, File> getFileParams() {
        return fileParams;
    }

    /** key=value pairs joined by '&', unencoded, for logs. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue().getPath());
        }
        return sb.toString();
    }
}

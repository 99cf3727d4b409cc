/*
 * Replacement for OkGo's HttpParams (com.lzy.net:okgo is not served): the form fields of a
 * request, in the order they were put; a key put again replaces its value.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    /**
     * Always replaces, unlike real OkGo with isReplace false.
     */
    public void put(String key, String value, boolean... isReplace) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value));
    }

    public Map<String, String> map() {
        return urlParamsMap;
    }
}

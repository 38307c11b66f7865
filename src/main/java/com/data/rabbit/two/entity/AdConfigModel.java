package com.data.rabbit.two.entity;

import java.util.Map;

/**
 * The config server's answer to api/queryConfigByKey: a code, the config map and the closeAd flag.
 */
public class AdConfigModel {
    /**
     * There are no setters: these fields get values only when the answer is parsed into this
     * class.
     */
    private int code;
    private Map<String, String> obj;
    /** -1 when the server sets no value; 1 turns ads off. */
    private int closeAd = -1;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }
}

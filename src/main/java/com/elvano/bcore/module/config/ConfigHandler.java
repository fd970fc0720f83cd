/*
 * Holds the host's configuration as one process-wide string map in a lazily created singleton; the
 * host replaces it with setConfigInfo and modules read single keys with a fallback.
 */
package com.elvano.bcore.module.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主下发的配置
 */
public class ConfigHandler {
    private final Map<String, String> configInfo = new HashMap<>();

    private ConfigHandler() {
    }

    public static ConfigHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final ConfigHandler mInstance = new ConfigHandler();
    }

    /**
     * 宿主传入的配置值，替换之前的所有配置
     */
    public void setConfigInfo(Map<String, String> info) {
        // Clearing first means keys absent from the new map are dropped rather than kept from an
        // earlier call.
        configInfo.clear();
        configInfo.putAll(info);
    }

    public String getConfigInfo(String key, String defaultValue) {
        String value = configInfo.get(key);
        // A missing key and a key mapped to null both give defaultValue.
        return value == null ? defaultValue : value;
    }
}

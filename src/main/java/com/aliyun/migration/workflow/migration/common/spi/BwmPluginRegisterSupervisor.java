package com.aliyun.migration.workflow.migration.common.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Found by the host through ServiceLoader; register() records the plug-in's class under its keyword.
 */
public interface BwmPluginRegisterSupervisor {

    /**
     * Registered plug-in class names by keyword.
     */
    Map<String, String> PLUGIN_CLASS_NAMES = new ConcurrentHashMap<>();

    String keyword();

    void register();

    static void register(String keyword, String className) {
        // A later registration under the same keyword replaces the earlier one. ConcurrentHashMap
        // rejects a null keyword or class name.
        PLUGIN_CLASS_NAMES.put(keyword, className);
    }

    /**
     * The class name registered under the keyword, null when none is.
     */
    static String getRegisteredClassName(String keyword) {
        // A null keyword throws NullPointerException, because ConcurrentHashMap rejects null keys.
        return PLUGIN_CLASS_NAMES.get(keyword);
    }
}

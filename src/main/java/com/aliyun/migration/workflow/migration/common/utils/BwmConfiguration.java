package com.aliyun.migration.workflow.migration.common.utils;

import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The task configuration: a JSON object of flat keys such as "auto.parsing" (dots are part of the key).
 */
public class BwmConfiguration {
    private static final Logger log = LoggerFactory.getLogger(BwmConfiguration.class);

    private final Map<String, Object> content;

    private BwmConfiguration(Map<String, Object> content) {
        this.content = content;
    }

    public static BwmConfiguration newDefault() {
        return new BwmConfiguration(new LinkedHashMap<>());
    }

    public static BwmConfiguration from(String json) {
        // Text that cannot be parsed yields an empty configuration instead of null content.
        return new BwmConfiguration(Optional.ofNullable(BwmJsonUtil.parseObject(json,
                new TypeReference<LinkedHashMap<String, Object>>() {})).orElse(new LinkedHashMap<>()));
    }

    public Set<String> getKeys() {
        // The set is backed by the content map, so it reflects later changes.
        return content.keySet();
    }

    /**
     * The object at the key; empty when the key is missing or holds no object.
     */
    @SuppressWarnings("unchecked")
    public BwmConfiguration getConfiguration(String key) {
        Object value = content.get(key);
        // Wraps the nested map itself, not a copy, e.g. "conf" in {"conf": {"auto.rerun.times":
        // 5}}.
        return value instanceof Map ? new BwmConfiguration((Map<String, Object>) value) : newDefault();
    }

    public String toJSON() {
        try {
            return BwmJsonUtil.MAPPER.writeValueAsString(content);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The configured value converted to the type when the key is set, else the node's value when not
     * null, else the default. A value that cannot be converted throws with the given code.
     */
    public Object getValue(String key, Object nodeValue, Object defaultValue, Class<?> type, BwmServiceErrorCode errorCode) {
        Object value = content.get(key);
        // A key set to JSON null counts as unset, since get returns null either way.
        if (value != null) {
            try {
                // Conversion follows Jackson, e.g. 2 into Double gives 2.0. "often" into Integer
                // fails and becomes the given error code.
                return BwmJsonUtil.MAPPER.convertValue(value, type);
            } catch (IllegalArgumentException e) {
                log.error("configuration {} = {} is not a {}", key, value, type.getSimpleName());
                throw BwmException.asBwmException(errorCode);
            }
        }
        // Configured value first, then node value, then default. Conf 5, node 7, default 3 gives
        // 5; without conf 7; with neither 3. The node value is returned without conversion.
        return nodeValue != null ? nodeValue : defaultValue;
    }
}

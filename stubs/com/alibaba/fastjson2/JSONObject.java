// Stand-in for the maker's JSON object type: only what this plug-in calls, backed by Jackson.
package com.alibaba.fastjson2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONObject extends LinkedHashMap<String, Object> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Parses a JSON object; nested objects become JSONObject, arrays List. Null for null or blank
     * text; IllegalArgumentException for invalid JSON.
     */
    public static JSONObject parseObject(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return (JSONObject) wrap(MAPPER.readValue(text, Map.class));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("invalid JSON object: " + e.getOriginalMessage(), e);
        }
    }

    /** Writes the value as JSON text. */
    public static String toJSONString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The nested object at the key (parseObject already made it a JSONObject), or null. */
    public JSONObject getJSONObject(String key) {
        return (JSONObject) get(key);
    }

    /** A Boolean as is, anything else through Boolean.parseBoolean of its text, null if missing. */
    public Boolean getBoolean(String key) {
        Object value = get(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        // Unlike fastjson2, which reads the number 1 as true, this stub gives false for it.
        return Boolean.parseBoolean(value.toString());
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    private static Object wrap(Object value) {
        if (value instanceof Map<?, ?> map) {
            JSONObject object = new JSONObject();
            map.forEach((k, v) -> object.put(String.valueOf(k), wrap(v)));
            return object;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>(list.size());
            list.forEach(v -> copy.add(wrap(v)));
            return copy;
        }
        return value;
    }
}

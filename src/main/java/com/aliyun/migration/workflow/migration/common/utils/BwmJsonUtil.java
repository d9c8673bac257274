/*
 * Holds the one shared Jackson mapper and two helpers on it. One copies an object by writing it to
 * JSON bytes and reading them back; the other parses text and logs and returns null on failure.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BwmJsonUtil {
    private static final Logger log = LoggerFactory.getLogger(BwmJsonUtil.class);

    /**
     * JavaTimeModule lets LocalDateTime fields such as the trigger times be read and written;
     * unknown JSON fields are skipped instead of failing the parse.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * A copy through JSON, sharing nothing with the original.
     */
    public static <T> T deepCopy(T object, Class<T> clazz) {
        try {
            return MAPPER.readValue(MAPPER.writeValueAsBytes(object), clazz);
        } catch (IOException e) {
            // IO errors are rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Null, with a log line, for text that cannot be parsed.
     */
    public static <T> T parseObject(String text, TypeReference<T> type) {
        try {
            return MAPPER.readValue(text, type);
        } catch (IOException | IllegalArgumentException e) {
            log.error("cannot parse json: {}", text, e);
            return null;
        }
    }
}

// Stand-in for the SDK runtime's error type: an unchecked exception with a message and a data map.
package com.aliyun.tea;

import java.util.HashMap;
import java.util.Map;

public class TeaException extends RuntimeException {
    public String message;
    private final Map<String, Object> data = new HashMap<>();

    public TeaException(String message) {
        this(message, null);
    }

    public TeaException(String message, Throwable cause) {
        super(message, cause);
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }
}

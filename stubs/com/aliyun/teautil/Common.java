// Stand-in for the SDK's utility helpers: only the String assertion the client uses.
package com.aliyun.teautil;

public class Common {
    public static String assertAsString(Object value) {
        if (value instanceof String s) {
            return s;
        }
        throw new IllegalArgumentException("not a string: " + value);
    }
}

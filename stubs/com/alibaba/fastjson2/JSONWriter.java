// Stand-in for the maker's JSON writer settings: only what this plug-in calls.
package com.alibaba.fastjson2;

public final class JSONWriter {

    private JSONWriter() {
    }

    /** Writer features; no caller passes one. */
    public enum Feature {
    }
}

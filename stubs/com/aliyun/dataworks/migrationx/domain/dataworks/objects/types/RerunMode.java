// Stand-in for the maker's rerun mode enum: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.types;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum RerunMode {
    ALL_ALLOWED(1),
    FAILURE_ALLOWED(0),
    ALL_DENIED(2);

    private final int value;

    /** Returns the mode with this value, or null for null or an unknown value. */
    public static RerunMode getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        for (RerunMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }
}

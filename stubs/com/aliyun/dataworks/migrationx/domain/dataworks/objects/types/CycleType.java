// Stand-in for the maker's schedule cycle type enum: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.types;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum CycleType {
    DAY(0),
    NOT_DAY(1);

    private final int code;
}

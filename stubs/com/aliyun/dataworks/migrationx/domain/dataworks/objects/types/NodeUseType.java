// Stand-in for the maker's node use type enum: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.types;

public enum NodeUseType {
    SCHEDULED,
    MANUAL,
    SKIP
}

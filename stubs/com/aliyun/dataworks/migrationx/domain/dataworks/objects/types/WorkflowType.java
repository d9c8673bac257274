// Stand-in for the maker's workflow type enum: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.types;

public enum WorkflowType {
    BUSINESS,
    MANUAL_BUSINESS
}

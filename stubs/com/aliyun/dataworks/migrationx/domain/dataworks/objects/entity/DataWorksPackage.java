// Stand-in for the maker's import package entity: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import lombok.Data;

@Data
public class DataWorksPackage {
    private String uuid;
    private DwProject dwProject;
}

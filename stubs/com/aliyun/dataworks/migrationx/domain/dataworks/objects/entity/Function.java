// Stand-in for the maker's import-package function entity: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import lombok.Data;

@Data
public class Function {
    private Long uniqueId;
    private String name;
    private String type;
    private String clazz;
    private String resource;
    private String description;
    private String folder;
    private String connection;
    private Boolean isOdps;
}

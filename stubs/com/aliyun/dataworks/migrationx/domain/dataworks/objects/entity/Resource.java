// Stand-in for the maker's import-package resource entity: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import lombok.Data;

@Data
public class Resource {
    private Long uniqueId;
    private String globalUuid;
    private String name;
    private String type;
    private String path;
    private String originResourceName;
    private String folder;
    private String connection;
    private Boolean odps;
}

// Stand-in for the maker's import-package project entity: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import java.util.List;

import lombok.Data;

@Data
public class DwProject {
    private Long uniqueId;
    private String name;
    private List<Workflow> workflows;
}

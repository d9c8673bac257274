// Stand-in for the maker's import-package workflow entity: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.WorkflowType;

import java.util.List;

import lombok.Data;

@Data
public class Workflow {
    private Long uniqueId;
    private String name;
    private String owner;
    private WorkflowType type;
    private Boolean scheduled;
    private List<Resource> resources;
    private List<Function> functions;
    private List<Node> nodes;
}

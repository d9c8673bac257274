/*
 * One source workflow: its identity, owner and source project, its nodes with the edges between
 * them, the file and function resources it carries, its triggers and free-form extra properties.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Workflow {
    private String workflowId;
    private String workflowName;
    private String projectId;
    private String projectName;
    private String owner;
    private List<WorkflowNode> workflowNodes;
    private List<RelationPackage> nodeRelations;
    private List<WorkflowFileResource> files;
    private List<WorkflowFunctionResource> functions;
    private List<WorkflowTrigger> triggers;
    private Map<String, Object> customProperties;
}

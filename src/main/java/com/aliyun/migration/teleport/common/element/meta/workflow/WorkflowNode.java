/*
 * One workflow node: identity, type and script, the project and workflow it sits in, its upstream
 * outputs, custom, runtime and parameter maps, a trigger, the files and functions it uses, and
 * child nodes.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class WorkflowNode {
    private String nodeId;
    private String nodeName;
    private String nodeType;
    private String projectId;
    private String projectName;
    private String workflowId;
    private String workflowName;
    private String script;
    private String description;
    private String scriptPathPreFix;
    /**
     * Upstream outputs, "<project>.<nodeId>_out", or "<project>_root" for a node without parents.
     */
    private List<String> parentTargetIds;
    private Map<String, Object> customProperties;
    private Map<String, Object> runtimeResource;
    private Map<String, Object> paramMap;
    private WorkflowTrigger trigger;
    private List<WorkflowFileResource> files;
    private List<WorkflowFunctionResource> functions;
    /**
     * Nested nodes of the same type, so nodes can form a tree.
     */
    private List<WorkflowNode> children;
}

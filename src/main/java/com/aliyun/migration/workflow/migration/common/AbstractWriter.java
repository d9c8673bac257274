/*
 * Base for writer plug-ins. It keeps the task context in a protected field and declares the hooks
 * a concrete writer supplies for the target side: creating folders, looking up existing nodes,
 * workflows and resource files, creating workflows, resource files, functions and nodes, updating
 * nodes, deleting resource files and submitting. It also gives a check that rejects a workflow
 * list whose node names repeat within one target project.
 */
package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the writer plug-ins: keeps the task context and checks the package before writing.
 */
public abstract class AbstractWriter implements Writer {
    private static final Logger log = LoggerFactory.getLogger(AbstractWriter.class);

    protected TaskContext taskContext;

    protected abstract void createFolder(String folderPath, String projectId, String workflowName);

    protected abstract Long getExistedNode(WorkflowNode workflowNode);

    protected abstract Long existWorkflowId(Workflow workflow);

    protected abstract Long createWorkflowBaseReal(Workflow workflow) throws Exception;

    protected abstract Object createResourceFileReal(WorkflowFileResource workflowFileResource, String projectId,
                                                     String workflowName) throws Exception;

    protected abstract void deleteResourceFile(long projectId, long fileId) throws Exception;

    protected abstract Object createFunctionReal(WorkflowFunctionResource workflowFunctionResource, String projectId,
                                                 String workflowName) throws Exception;

    protected abstract Long createNodeReal(WorkflowNode workflowNode) throws Exception;

    protected abstract Long updateNodeReal(WorkflowNode workflowNode, String fieldId) throws Exception;

    protected abstract void submitReal(String projectId, String fieldId);

    protected abstract Long existResourceFileId(WorkflowFileResource workflowFileResource, String projectId);

    /**
     * Node names must be unique among all nodes of one target project (the workflows' projectId).
     */
    protected void globalCheckNodeNameOnlyValidate(List<Workflow> workflowList) {
        // One set of names per target project id, so the same name in two different projects
        // passes.
        Map<String, Set<String>> projectNodeNames = new HashMap<>();
        for (Workflow workflow : workflowList) {
            // Workflows with the same projectId share one set, so a repeat across two workflows of
            // one project is caught; a null projectId is grouped like any other key.
            Set<String> nodeNames = projectNodeNames.computeIfAbsent(workflow.getProjectId(), k -> new HashSet<>());
            for (WorkflowNode node : workflow.getWorkflowNodes()) {
                // Set.add returns false for a name already seen, and the first repeat ends the
                // check. Example: workflows A and B in project 10 with nodes {x, y} and {x} fail
                // at B's x; with B in project 20 both pass. Two unnamed nodes also count as a
                // repeat.
                if (!nodeNames.add(node.getNodeName())) {
                    log.error("node name {} repeated in project {}, workflow {}", node.getNodeName(),
                            workflow.getProjectId(), workflow.getWorkflowName());
                    // The exception text names only the code; the log line above carries the name,
                    // project and workflow.
                    throw BwmException.asBwmException(BwmServiceErrorCode.NODE_NAME_REPEATED_ERROR);
                }
            }
        }
    }
}

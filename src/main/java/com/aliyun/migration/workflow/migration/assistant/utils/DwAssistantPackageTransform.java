/*
 * Converts a WorkflowProjectPackage into a DataWorksPackage. translate sets the package uuid from
 * the project id, then builds a DwProject whose workflows come from workflowTrans. For each
 * workflow, resourceTrans and functionTrans place file and function resources in folders under
 * "Business Flow/<workflow name>/folder<engine name>", and nodeTrans hands each node to a
 * converter that DwConverterFactory picks by node type. The configuration passed to translate is
 * kept in a field, so translate must set it before nodeTrans reads it, and calls sharing one
 * instance share that field. After the nodes are converted, the workflow's "UseType" custom
 * property decides whether the workflow and its nodes are marked manual or scheduled.
 */
package com.aliyun.migration.workflow.migration.assistant.utils;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DwProject;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Function;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Node;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.NodeIo;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Resource;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.NodeUseType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.WorkflowType;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.enums.EngineType;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.assistant.converter.AbstractDwNodeConverter;
import com.aliyun.migration.workflow.migration.assistant.converter.DwConverterFactory;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwAssistantPackageTransform {
    private static final Logger log = LoggerFactory.getLogger(DwAssistantPackageTransform.class);
    /**
     * Holds the configuration from the latest translate call; nodeTrans reads it when building
     * converters.
     */
    private BwmConfiguration taskContextConf;

    /**
     * Returns null only when the project id cannot be read. Any later failure, such as a
     * non-numeric id or a workflow that fails to convert, is logged, and the package is returned
     * with its uuid set but no DwProject.
     */
    public DataWorksPackage translate(WorkflowProjectPackage workflowProjectPackage, BwmConfiguration taskContextConf)
    {
        this.taskContextConf = taskContextConf;
        DataWorksPackage assistantPackage = new DataWorksPackage();
        try {
            // If getWorkflowProject() throws or returns null, the exception is caught here and the
            // method returns null.
            assistantPackage.setUuid(workflowProjectPackage.getWorkflowProject().getProjectId());
        } catch (Exception e) {
            log.error("Cannot get projectId in workflowPackage", e);
            return null;
        }
        try {
            DwProject assistantProject = new DwProject();
            // The project id must parse as a long: "12345" gives 12345, while "p-1" throws
            // NumberFormatException, which the catch below logs.
            assistantProject.setUniqueId(Long.parseLong(workflowProjectPackage.getWorkflowProject().getProjectId()));
            assistantProject.setName(workflowProjectPackage.getWorkflowProject().getName());
            assistantProject.setWorkflows(workflowTrans(workflowProjectPackage.getWorkflowList(), workflowProjectPackage.getFilePath()));
            assistantPackage.setDwProject(assistantProject);
        } catch (Exception e) {
            log.error("AssistantProject转换失败", e);
        }
        return assistantPackage;
    }

    /**
     * Builds one DataWorks workflow per source workflow, in input order; the IOException comes
     * from nodeTrans's signature.
     */
    private List<com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Workflow> workflowTrans(List<Workflow> workflowList,
                                         String filePath) throws IOException {
        List<com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Workflow> assistantWorkflowList = new ArrayList<>();

        for (Workflow workflow : workflowList) {
            com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Workflow assistantWorkflow = new com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Workflow();
            // The unique id is taken from the workflow's project id and must parse as a long, or
            // the whole project conversion stops in translate.
            assistantWorkflow.setUniqueId(Long.parseLong(workflow.getProjectId()));
            assistantWorkflow.setName(workflow.getWorkflowName());
            assistantWorkflow.setOwner(workflow.getOwner());
            // Resources and functions receive the workflow name as their projectName, so their
            // folders are named after the workflow.
            assistantWorkflow.setResources(resourceTrans(workflow.getFiles(), workflow.getWorkflowName()));
            assistantWorkflow.setFunctions(functionTrans(workflow.getFunctions(), workflow.getWorkflowName()));
            // Nodes must be converted before the branch below, which rewrites the use type and
            // folder of each converted node.
            assistantWorkflow.setNodes(nodeTrans(workflow.getWorkflowNodes(), filePath));
            // Only the exact value "MANUAL_BIZ" makes the workflow manual; a missing map, a
            // missing key or any other value leads to the scheduled business branch.
            if (workflow.getCustomProperties() != null && workflow.getCustomProperties().containsKey("UseType")
                    && workflow.getCustomProperties().get("UseType").equals("MANUAL_BIZ")) {
                assistantWorkflow.setType(WorkflowType.MANUAL_BUSINESS);
                assistantWorkflow.setScheduled(false);
                for (Node assistantNode : assistantWorkflow.getNodes()) {
                    assistantNode.setPauseSchedule(true);
                    assistantNode.setNodeUseType(NodeUseType.MANUAL);
                    // The prefix check makes repeated runs harmless: folder "a/b" becomes "手动a/b",
                    // and a folder that already has the prefix is left alone.
                    if (!assistantNode.getFolder().startsWith("手动")) {
                        assistantNode.setFolder("手动" + assistantNode.getFolder());
                    }
                }
            } else {
                assistantWorkflow.setType(WorkflowType.BUSINESS);
                assistantWorkflow.setScheduled(true);
                for (Node assistantNode : assistantWorkflow.getNodes()) {
                    // 对于手动转周期情况，如果节点已经转成了周期节点，使用原来的UseType
                    if (assistantNode.getNodeUseType().equals(NodeUseType.MANUAL)) {
                        assistantNode.setPauseSchedule(false);
                        assistantNode.setNodeUseType(NodeUseType.SCHEDULED);
                        if (assistantNode.getFolder().startsWith("手动")) {
                            // Strips the prefix added by the manual branch, e.g. "手动a/b" becomes
                            // "a/b".
                            assistantNode.setFolder(assistantNode.getFolder().substring("手动".length()));
                        }
                    }
                }
            }
            assistantWorkflowList.add(assistantWorkflow);
        }
        return assistantWorkflowList;
    }

    /**
     * Entries whose file type is null or contains neither "ODPS" nor "EMR" are logged and skipped,
     * so the result can be shorter than the input.
     */
    private List<Resource> resourceTrans(List<WorkflowFileResource> resourceList, String projectName) {
        List<Resource> assistantResourceList = new ArrayList<>();
        for (WorkflowFileResource resource : resourceList) {
            Resource assistantResource = new Resource();
            try {
                // A non-numeric or missing id only leaves the unique id unset; the resource is
                // still kept, and its raw id is stored as the global uuid.
                assistantResource.setUniqueId(Long.parseLong(resource.getId()));
            } catch (NumberFormatException e) {
                log.warn("Resource Id非数字或缺失");
            }
            assistantResource.setGlobalUuid(resource.getId());
            assistantResource.setName(resource.getName());
            assistantResource.setType(resource.getFileType());
            // Folder and name are joined with no separator: folder "lib/" and name "a.jar" give
            // "lib/a.jar".
            if (resource.getFolder().length() == 0) {
                assistantResource.setPath(resource.getName());
            } else {
                assistantResource.setPath(resource.getFolder() + resource.getName());
            }
            assistantResource.setOriginResourceName(resource.getName());
            // ODPS is checked first, so a type containing both "ODPS" and "EMR" is treated as
            // MaxCompute.
            if ((resource.getFileType() != null) && resource.getFileType().contains("ODPS")) {
                assistantResource.setFolder("Business Flow/" + projectName + "/folder" +
                        EngineType.MAXCOMPUTE.getEngineName());
                assistantResource.setOdps(true);
                assistantResource.setConnection(EngineType.MAXCOMPUTE.getEngineName());
            } else if ((resource.getFileType() != null) && resource.getFileType().contains("EMR")) {
                assistantResource.setFolder("Business Flow/" + projectName + "/folder" + EngineType.EMR.getEngineName());
                assistantResource.setOdps(false);

                // For EMR, the datasource name from the custom property is used as the connection
                // when present; otherwise the EMR engine name is used.
                if (resource.getCustomProperties() != null &&
                        resource.getCustomProperties().get("workflow.converter.target.engine.datasource.name") != null) {
                    assistantResource.setConnection(resource.getCustomProperties().get("workflow.converter.target.engine.datasource.name").toString());
                } else {
                    assistantResource.setConnection(EngineType.EMR.getEngineName());
                }
            } else {
                log.error("cannot recognize resource type, resource: {}", resource);
                continue;
            }
            // The source folder is appended after the engine folder: workflow "wf" with folder
            // "lib" gives "Business Flow/wf/folder<EMR engine name>/lib".
            if (StringUtils.isNotEmpty(resource.getFolder())) {
                assistantResource.setFolder(assistantResource.getFolder() + "/" + resource.getFolder());
            }
            assistantResourceList.add(assistantResource);
        }
        return assistantResourceList;
    }

    /**
     * Uses the same engine folder scheme as resourceTrans but without the source sub-folder.
     * Functions whose type matches neither keyword are still added, with folder, connection and
     * ODPS flag left unset.
     */
    private List<Function> functionTrans(List<WorkflowFunctionResource> functionList, String projectName) {
        List<Function> assistantFunctionList = new ArrayList<>();
        for (WorkflowFunctionResource functionResource : functionList) {
            Function assistantFunction = new Function();
            if (functionResource.getDatasource() != null) {
                // The unique id comes from the function's datasource id and is set only when a
                // datasource is attached.
                assistantFunction.setUniqueId(functionResource.getDatasource().getId());
            }
            assistantFunction.setName(functionResource.getName());
            assistantFunction.setType(functionResource.getType());
            assistantFunction.setClazz(functionResource.getClassName());
            assistantFunction.setResource(functionResource.getFileResources());
            assistantFunction.setDescription(functionResource.getUsageDescription());
            if (functionResource.getType().contains("ODPS")) {
                assistantFunction.setFolder("Business Flow/" + projectName + "/folder" +
                        EngineType.MAXCOMPUTE.getEngineName());
                assistantFunction.setIsOdps(true);
                assistantFunction.setConnection(EngineType.MAXCOMPUTE.getEngineName());
            } else if (functionResource.getType().contains("EMR")) {
                assistantFunction.setFolder("Business Flow/" + projectName + "/folder" + EngineType.EMR.getEngineName());
                assistantFunction.setIsOdps(false);
                // Falls back to the EMR engine name as the connection when no datasource name
                // property is set.
                if (functionResource.getCustomProperties().get("workflow.converter.target.engine.datasource.name") != null) {
                    assistantFunction.setConnection(functionResource.getCustomProperties().get("workflow.converter.target.engine.datasource.name").toString());
                } else {
                    assistantFunction.setConnection(EngineType.EMR.getEngineName());
                }
            }
            assistantFunctionList.add(assistantFunction);
        }
        return assistantFunctionList;
    }

    /**
     * Builds one converter per node from its type and the shared configuration; the result keeps
     * the input order and size.
     */
    private List<Node> nodeTrans(
            List<WorkflowNode> nodeList, String filePath) throws IOException {
        List<Node> assistantWorkflowNodeList = new ArrayList<>();
        for (WorkflowNode node : nodeList) {
            AbstractDwNodeConverter converter = DwConverterFactory.buildConvert(node.getNodeType(), this.taskContextConf);
            Node assistantNode = new Node();
            try {
                // If convert throws, the error is logged and the blank Node created above is added
                // in its place, so every input node still fills a slot.
                assistantNode = converter.convert(node);
            } catch (Exception e){
                log.error("Node转换失败", e);
            }
            assistantWorkflowNodeList.add(assistantNode);
        }
        return assistantWorkflowNodeList;
    }


    /**
     * Reads the local date-time as UTC. A null input throws inside the try, and the method logs a
     * warning and returns null.
     */
    private Date dateTimeTrans(LocalDateTime localDateTime) {
        try {
            return Date.from(localDateTime.toInstant(ZoneOffset.UTC));
        } catch (Exception e) {
            log.warn("Trigger中的DateTime转换失败或缺失", e);
        }
        return null;
    }

    /**
     * Returns two outputs: "<project>.<node>" with parse type 1, and "<project>.<node>_out" with
     * parse type 2.
     */
    private List<NodeIo> outputTrans(WorkflowNode node) {
        List<NodeIo> assistantOutputList = new ArrayList<>();
        NodeIo localNodeOutput = new NodeIo();
        localNodeOutput.setData(node.getProjectName() + "." + node.getNodeName());
        localNodeOutput.setParseType(1);
        assistantOutputList.add(localNodeOutput);

        NodeIo downflowNodeOutput = new NodeIo();
        // inputTrans looks for this "_out" name on a parent, linking a child's input to its
        // parent's downstream output.
        downflowNodeOutput.setData(node.getProjectName() + "." + node.getNodeName() + "_out");
        downflowNodeOutput.setParseType(2);
        assistantOutputList.add(downflowNodeOutput);

        return assistantOutputList;
    }

    /**
     * Finds parents by scanning every node's children for a name equal to this node's name. Each
     * match adds "<parent project>.<parent name>_out" with parse type 1, and a parent that lists
     * the node twice adds two inputs.
     */
    private List<NodeIo> inputTrans(WorkflowNode node, List<WorkflowNode> nodeList) {
        List<NodeIo> assistantInputList = new ArrayList<>();
        for (WorkflowNode parent : nodeList) {
            // If reading a parent's children throws, for example on a null list, the error is
            // logged and the scan moves on to the next parent.
            try {
                for (WorkflowNode child : parent.getChildren()) {
                    try {
                        if (StringUtils.equals(child.getNodeName(), node.getNodeName())) {
                            NodeIo assistantDatasource = new NodeIo();
                            assistantDatasource.setData(parent.getProjectName() + "." + parent.getNodeName() + "_out");
                            assistantDatasource.setParseType(1);
                            assistantInputList.add(assistantDatasource);
                        }
                    } catch (Exception e) {
                        log.error("子节点非法：{}", child.getNodeName());
                    }
                }
            } catch (Exception e) {
                log.error("父节点非法：{}", parent.getNodeName());
            }
        }
        return assistantInputList;
    }
}

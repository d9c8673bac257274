/*
 * Checks how DwAssistantPackageTransform.translate turns a WorkflowProjectPackage into a
 * DataWorksPackage: workflow and node use types, node folders, resources and functions by engine,
 * and a project id that is not a number. The static helpers build the smallest source objects the
 * translation reads. Each workflow holds one node of type 2 and has project id 5, and every test
 * translates with BwmConfiguration.newDefault().
 */
package com.aliyun.migration.workflow.migration.assistant.utils;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Function;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Node;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Resource;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.NodeUseType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.WorkflowType;
import com.aliyun.migration.api.WorkflowProject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DwAssistantPackageTransformTest {

    /**
     * The custom property whose value, emr_ds, the tests expect as the connection of EMR resources
     * and functions.
     */
    private static final Map<String, Object> EMR_SOURCE = Map.of("workflow.converter.target.engine.datasource.name", "emr_ds");

    private static Workflow workflow(String name, Map<String, Object> customProperties) {
        WorkflowNode node = new WorkflowNode();
        node.setNodeId(name + "_n");
        node.setNodeName(name + "_n");
        // Code 2 is SHELL in CodeProgramType, whose engine GENERAL has the name 通用 that ends the
        // expected node folders.
        node.setNodeType("2");
        node.setWorkflowName(name);
        Workflow workflow = new Workflow();
        workflow.setWorkflowName(name);
        workflow.setProjectId("5");
        workflow.setCustomProperties(customProperties);
        workflow.setWorkflowNodes(List.of(node));
        // Files and functions are mutable lists because resourcesByTypeAndFunctions adds to them
        // after building; the node list from List.of cannot be changed.
        workflow.setFiles(new ArrayList<>());
        workflow.setFunctions(new ArrayList<>());
        return workflow;
    }

    private static WorkflowFileResource file(String name, String type, Map<String, Object> customProperties) {
        WorkflowFileResource file = new WorkflowFileResource();
        file.setName(name);
        file.setFolder("");
        file.setFileType(type);
        file.setCustomProperties(customProperties);
        return file;
    }

    private static WorkflowFunctionResource function(String name, String type) {
        WorkflowFunctionResource function = new WorkflowFunctionResource();
        function.setName(name);
        function.setType(type);
        // Every function gets the EMR datasource property, yet the ODPS function is still expected
        // to get the connection MaxCompute, so the property counts only for EMR types.
        function.setCustomProperties(EMR_SOURCE);
        return function;
    }

    private static WorkflowProjectPackage pkg(String projectId, Workflow... workflows) {
        WorkflowProject project = new WorkflowProject();
        project.setProjectId(projectId);
        project.setName("p");
        WorkflowProjectPackage pkg = new WorkflowProjectPackage();
        pkg.setWorkflowProject(project);
        // List.of keeps the order, and the tests read the translated workflows back by the same
        // positions.
        pkg.setWorkflowList(List.of(workflows));
        return pkg;
    }

    @Test
    void manualWorkflowGivesManualNodesInManualFolder() {
        DataWorksPackage result = new DwAssistantPackageTransform().translate(
                pkg("5", workflow("manual", Map.of("UseType", "MANUAL_BIZ")), workflow("daily", null)),
                BwmConfiguration.newDefault());

        var manual = result.getDwProject().getWorkflows().get(0);
        assertEquals(WorkflowType.MANUAL_BUSINESS, manual.getType());
        Node manualNode = manual.getNodes().get(0);
        assertEquals(NodeUseType.MANUAL, manualNode.getNodeUseType());
        // A manual node is expected to be both of use type MANUAL and paused.
        assertEquals(true, manualNode.getPauseSchedule());
        // The folder is built as root, workflow name and engine name, each followed by a slash;
        // the manual root differs from the 业务流程 root of the daily workflow.
        assertEquals("手动业务流程/manual/通用/", manualNode.getFolder());

        var daily = result.getDwProject().getWorkflows().get(1);
        assertEquals(WorkflowType.BUSINESS, daily.getType());
        assertEquals(NodeUseType.SCHEDULED, daily.getNodes().get(0).getNodeUseType());
        assertEquals("业务流程/daily/通用/", daily.getNodes().get(0).getFolder());
    }

    @Test
    void resourcesByTypeAndFunctions() {
        Workflow workflow = workflow("wf", null);
        workflow.getFiles().addAll(List.of(file("a.jar", "ODPS_JAR", null), file("b.jar", "EMR_JAR", EMR_SOURCE),
                file("c.txt", "TXT", null)));
        workflow.getFunctions().addAll(List.of(function("f1", "ODPS_FUNCTION"), function("f2", "EMR_FUNCTION")));
        var translated = new DwAssistantPackageTransform().translate(pkg("5", workflow), BwmConfiguration.newDefault())
                .getDwProject().getWorkflows().get(0);

        List<Resource> resources = translated.getResources();
        // Three files give two resources, the ODPS one first and the EMR one second, so the TXT
        // file gives no resource.
        assertEquals(2, resources.size());
        // Resource folders use the English root Business Flow and a folder prefix before the
        // engine name, unlike the node folders.
        assertEquals("Business Flow/wf/folderMaxCompute", resources.get(0).getFolder());
        assertEquals(true, resources.get(0).getOdps());
        assertEquals("emr_ds", resources.get(1).getConnection());
        assertEquals(false, resources.get(1).getOdps());

        List<Function> functions = translated.getFunctions();
        assertEquals("MaxCompute", functions.get(0).getConnection());
        assertEquals(true, functions.get(0).getIsOdps());
        assertEquals("emr_ds", functions.get(1).getConnection());
        // Only the end of the EMR function folder is fixed here.
        assertTrue(functions.get(1).getFolder().endsWith("folderEMR"));
    }

    @Test
    void nonNumericProjectGivesPackageWithoutProject() {
        // A project id that is not a number must not make translate throw: the package keeps the
        // id as its uuid but has no project.
        DataWorksPackage result = new DwAssistantPackageTransform().translate(pkg("p5", workflow("wf", null)),
                BwmConfiguration.newDefault());
        assertEquals("p5", result.getUuid());
        assertNull(result.getDwProject());
    }
}

/*
 * Tests the writer plug-in against a package file from the test resources. Init is checked for
 * mapping nodes to target projects, rewriting parent outputs and node types, and rejecting bad
 * input. Write is checked for producing one zip per target project and submitting each for import.
 * The commit rule and the size-based split are checked on their own. The writer's and client's
 * private state is read through reflection.
 */
package com.aliyun.migration.workflow.migration.assistant.module;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.assistant.utils.DwAssistantClient;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DwAssistantWriterTest {

    /**
     * Turns on resourceAutoCommit and sends source project src_b to target project 20 named tgt_b;
     * other source projects go to the default target given in the datasource properties.
     */
    private static final String MAPPING_CONF = "{\"conf\": {\"resourceAutoCommit\": true},"
            + " \"project.mapping\": {\"src_b\": {\"projectId\": \"20\", \"projectName\": \"tgt_b\"}}}";

    @TempDir
    Path dir;

    /**
     * Datasource properties as the writer reads them: the default target project id and name, the
     * package file to read, and an export zip path in the temporary directory. The write test
     * expects one file per project beside it, named out_<projectId>.zip.
     */
    private TaskContext context(String projectId, String sourceFile, String conf) {
        Map<String, String> properties = new HashMap<>();
        properties.put("endpoint", "import.cn-test.localhost");
        properties.put("project_id", projectId);
        properties.put("project_name", "tgt_a");
        properties.put("source-file-path", sourceFile);
        properties.put("export-file-path", dir.resolve("out.zip").toString());
        Datasource datasource = new Datasource();
        datasource.setProperties(properties);
        TaskContext taskContext = new TaskContext();
        taskContext.setWriterDatasource(datasource);
        taskContext.setBwmConfiguration(conf);
        return taskContext;
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated name, so this helper also fails
     * if names are not unique across all workflows.
     */
    private static Map<String, WorkflowNode> nodesByName(TaskContext taskContext) {
        return taskContext.getWorkflowProjectPackage().getWorkflowList().stream()
                .flatMap(wf -> wf.getWorkflowNodes().stream())
                .collect(Collectors.toMap(WorkflowNode::getNodeName, node -> node));
    }

    @Test
    void initMapsSplitsLinksAndAdaptsTypes() {
        TaskContext taskContext = context("10", "src/test/resources/package.json", MAPPING_CONF);
        new DwAssistantWriter().init(taskContext);

        List<Workflow> workflows = taskContext.getWorkflowProjectPackage().getWorkflowList();
        Map<String, Integer> nodeCountByProject = new HashMap<>();
        workflows.forEach(wf -> nodeCountByProject.put(wf.getProjectId(), wf.getWorkflowNodes().size()));
        // Project 10 is the default from the properties and 20 comes from the src_b mapping: two
        // nodes stay in 10 and one lands in 20.
        assertEquals(Map.of("10", 2, "20", 1), nodeCountByProject);

        Map<String, WorkflowNode> nodes = nodesByName(taskContext);
        assertEquals("tgt_b", nodes.get("publish").getProjectName());
        // A node without parents depends on the target project's root output, "tgt_a_root".
        assertEquals(List.of("tgt_a_root"), nodes.get("extract").getParentTargetIds());
        // Parent outputs are rewritten to the target project name in the form
        // "<project>.<id>_out"; publish, now in tgt_b, keeps a parent output named under tgt_a.
        assertEquals(List.of("tgt_a.n1_out"), nodes.get("transform").getParentTargetIds());
        assertEquals(List.of("tgt_a.n2_out"), nodes.get("publish").getParentTargetIds());
        // Node types end up as the numeric code text of their CodeProgramType.
        assertEquals(String.valueOf(CodeProgramType.VIRTUAL.getCode()), nodes.get("extract").getNodeType());
        assertEquals(String.valueOf(CodeProgramType.ODPS_SQL.getCode()), nodes.get("transform").getNodeType());
        assertEquals(String.valueOf(CodeProgramType.SHELL.getCode()), nodes.get("publish").getNodeType());
        // The trigger's cron survives the move to another project.
        assertEquals("0 0 2 * * ?", nodes.get("publish").getTrigger().getCron());
    }

    @Test
    void initRejectsBadProjectMissingPackageAndRepeatedNodeName() {
        // "1x" is not a number, so init rejects the project id with PROJECT_CONF_NOT_FOUND.
        BwmException badProject = assertThrows(BwmException.class,
                () -> new DwAssistantWriter().init(context("1x", "src/test/resources/package.json", null)));
        assertEquals(BwmServiceErrorCode.PROJECT_CONF_NOT_FOUND, badProject.getErrorCode());

        // A package path that is not a file yields WORKFLOW_PACKAGE_NOT_FOUND.
        BwmException missing = assertThrows(BwmException.class,
                () -> new DwAssistantWriter().init(context("10", dir.resolve("none.json").toString(), null)));
        assertEquals(BwmServiceErrorCode.WORKFLOW_PACKAGE_NOT_FOUND, missing.getErrorCode());

        // Without the mapping all nodes land in project 10, where "extract" is then repeated.
        WorkflowProjectPackage pkg = BwmPackageFileOperator.readFile("src/test/resources/package.json");
        pkg.getWorkflowList().get(0).getWorkflowNodes().get(2).setNodeName("extract");
        // With no source path, init must use the package already placed on the context, which
        // readFile loaded above.
        TaskContext taskContext = context("10", null, null);
        taskContext.setWorkflowProjectPackage(pkg);
        BwmException repeated = assertThrows(BwmException.class, () -> new DwAssistantWriter().init(taskContext));
        assertEquals(BwmServiceErrorCode.NODE_NAME_REPEATED_ERROR, repeated.getErrorCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    void writeZipsEachTargetProjectAndSubmitsIt() throws Exception {
        DwAssistantWriter writer = new DwAssistantWriter();
        writer.init(context("10", "src/test/resources/package.json", MAPPING_CONF));
        writer.write();

        for (String projectId : List.of("10", "20")) {
            // Each target project gets its own zip, named from the export path with the project id
            // added before the extension: out.zip becomes out_10.zip and out_20.zip.
            try (ZipFile zip = new ZipFile(dir.resolve("out_" + projectId + ".zip").toFile())) {
                // Each zip holds the project file, the wf1 workflow file and the resource res.txt
                // copied under that workflow.
                assertNotNull(zip.getEntry("src/project.json"));
                assertNotNull(zip.getEntry("src/workflows/BUSINESS_wf1/workflow.json"));
                assertNotNull(zip.getEntry("src/workflows/BUSINESS_wf1/resources/res.txt"));
            }
        }
        // Reads the writer's private client and its map of migration id to target project id, to
        // check that imports were submitted for both projects.
        Field clientField = DwAssistantWriter.class.getDeclaredField("dwAssistantClient");
        clientField.setAccessible(true);
        DwAssistantClient client = (DwAssistantClient) clientField.get(writer);
        Field submitted = DwAssistantClient.class.getDeclaredField("migrationTaskIdProjectIdMap");
        submitted.setAccessible(true);
        Map<Long, String> migrations = (Map<Long, String>) submitted.get(client);
        assertEquals(Set.of("10", "20"), new HashSet<>(migrations.values()));
        // write() waits for each import, so none is left to poll.
        Field polled = DwAssistantClient.class.getDeclaredField("processInActive");
        polled.setAccessible(true);
        assertEquals(Set.of(), polled.get(client));
        for (Long migrationId : migrations.keySet()) {
            // Every submitted migration ends with status IMPORT_SUCCESS.
            assertEquals("IMPORT_SUCCESS", client.getProcessSummaryById(migrationId).getStatus());
        }
    }

    @Test
    void commitRuleReadsConfWithFalseDefaults() {
        DwAssistantWriter writer = new DwAssistantWriter();
        writer.init(context("10", "src/test/resources/package.json", MAPPING_CONF));
        // The rule holds nine flags; resourceAutoCommit comes from conf, and the rest,
        // fileAutoDeploy among them, default to false.
        Map<String, Object> rule = writer.getCommitRuleFromConf();
        assertEquals(true, rule.get("resourceAutoCommit"));
        assertEquals(false, rule.get("fileAutoDeploy"));
        assertEquals(9, rule.size());

        // Running init again on the same writer with no configuration makes every flag false.
        writer.init(context("10", "src/test/resources/package.json", null));
        assertEquals(Collections.singleton(false), new HashSet<>(writer.getCommitRuleFromConf().values()));
    }

    @Test
    void splitBySizeClosesChunkOnceTenThousandNodesAreReached() {
        WorkflowProjectPackage pkg = new WorkflowProjectPackage();
        pkg.setWorkflowList(new ArrayList<>());
        // Three workflows of 6000, 5000 and 3000 nodes. A chunk closes once its node count reaches
        // 10000: 6000 + 5000 = 11000 closes chunk 0 with two workflows, and the 3000-node workflow
        // starts chunk 1.
        for (int size : new int[] {6000, 5000, 3000}) {
            Workflow workflow = new Workflow();
            // nCopies repeats one shared node instance; only the count matters here.
            workflow.setWorkflowNodes(new ArrayList<>(Collections.nCopies(size, new WorkflowNode())));
            pkg.getWorkflowList().add(workflow);
        }
        List<WorkflowProjectPackage> chunks = new DwAssistantWriter().splitSinglePackageBySize(pkg);
        assertEquals(2, chunks.size());
        // Each chunk's version is its index as text.
        assertEquals("0", chunks.get(0).getVersion());
        assertEquals(2, chunks.get(0).getWorkflowList().size());
        assertEquals("1", chunks.get(1).getVersion());
        assertEquals(3000, chunks.get(1).getWorkflowList().get(0).getWorkflowNodes().size());
    }
}

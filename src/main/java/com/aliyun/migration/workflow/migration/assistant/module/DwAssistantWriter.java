/*
 * Builds zip import packages for a migration assistant service from a workflow project package,
 * and imports them. init reads the endpoint, project and credentials from the writer datasource
 * and takes the package from the task context or a local file. It then remaps every workflow,
 * node, file and function to its target project, splits workflows by node project, and records
 * each node's upstream outputs. write groups workflows into one package per project and cuts each
 * into chunks by node count. It saves every chunk as a zip beside the export path and imports the
 * zips per project, using a commit rule read from the configuration. init must run before write,
 * because write relies on the client, package and path that init sets.
 */
package com.aliyun.migration.workflow.migration.assistant.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.assistant.utils.DwAssisantPackageFileService;
import com.aliyun.migration.workflow.migration.assistant.utils.DwAssisantTaskTool;
import com.aliyun.migration.workflow.migration.assistant.utils.DwAssistantClient;
import com.aliyun.migration.workflow.migration.common.AbstractWriter;
import com.aliyun.migration.workflow.migration.common.config.WriterProjectMappingRuleGroup;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.BwmCommonUtil;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Writer whose node, file and function hooks from AbstractWriter return fixed values; all real
 * work goes through the package built in init and the zip import in write.
 */
@Slf4j
public class DwAssistantWriter extends AbstractWriter {

    /**
     * 目标项目空间ID
     */
    private Long projectId;

    /**
     * Client taken from the task tool in init and used by write for the import calls.
     */
    private DwAssistantClient dwAssistantClient;

    private DwAssisantTaskTool dwAssisantTaskTool;

    /**
     * 调度工作流包
     */
    private WorkflowProjectPackage workflowProjectPackage;

    /**
     * Export path from the property export-file-path; write derives every zip name from it,
     * stripping a trailing .zip first, and close deletes it.
     */
    private String filePath;

    /**
     * Paths of every zip saved by write, kept so that close can schedule each for deletion.
     */
    private final List<String> exportFiles = new ArrayList<>();



    /**
     * 初始化
     *
     * @param taskContext 转换上下文
     * @return 写入器
     */
    @Override
    public Writer init(TaskContext taskContext) {
        // Stored on the inherited field so that write and getCommitRuleFromConf can read the
        // configuration later.
        this.taskContext = taskContext;
        Datasource scheduleDataSource = taskContext.getWriterDatasource();
        Map<String, String> properties = scheduleDataSource.getProperties();

        String endpoint = properties.get("endpoint");
        String projectStr = properties.get("project_id");
        String projectNameStr = properties.get("project_name");
        this.filePath = properties.get("export-file-path");
        // isDigits rejects null, empty, signed or decimal text, so values such as "-5" or "12a"
        // fail with PROJECT_CONF_NOT_FOUND before any client is built.
        if (!NumberUtils.isDigits(projectStr)) {
            log.error("project not number or not found");
            throw BwmException.asBwmException(BwmServiceErrorCode.PROJECT_CONF_NOT_FOUND);
        } else {
            this.projectId = Long.parseLong(projectStr);
        }
        String ak = properties.get("ak");
        String sk = properties.get("sk");
        //可以通过系统环境变量LHM_DW_AK/LHM_DW_SK来传入密钥对
        String envAk = System.getenv("LHM_DW_AK");
        String envSk = System.getenv("LHM_DW_SK");
        // The environment pair replaces the datasource pair only when both variables are
        // non-blank; a single variable on its own is ignored.
        if (StringUtils.isNotBlank(envAk) && StringUtils.isNotBlank(envSk)) {
            ak = envAk;
            sk = envSk;
        }

        // The client comes from the task tool, so both share the same endpoint and credentials.
        this.dwAssisantTaskTool = new DwAssisantTaskTool(endpoint, ak, sk);
        this.dwAssistantClient = dwAssisantTaskTool.getDwAssistantClient();
        // Loaded before any remapping, because every later step in init mutates this package in
        // place.
        this.workflowProjectPackage = getWorkflowProjectPackage(scheduleDataSource, taskContext);
        // A blank configuration becomes "{}", so later JSON parsing and the contains check below
        // work on valid text.
        if (StringUtils.isBlank(taskContext.getBwmConfiguration())) {
            taskContext.setBwmConfiguration("{}");
        }
        log.info("当前配置提交规则：{}", JSONObject.toJSONString(taskContext.getBwmConfiguration()));

        WriterProjectMappingRuleGroup writerProjectMappingRuleGroup;
        // 检查是否定义了额外的项目空间映射规则, 不做映射默认映射到目标项目空间
        if (taskContext.getBwmConfiguration() == null
                || !taskContext.getBwmConfiguration().contains("project.mapping")) {
            writerProjectMappingRuleGroup = new WriterProjectMappingRuleGroup(null, projectStr, projectNameStr);
        } else {
            writerProjectMappingRuleGroup = new WriterProjectMappingRuleGroup(JSONObject.parseObject(
                    taskContext.getBwmConfiguration()).get("project.mapping").toString(), projectStr, projectNameStr);
        }
        //根据配置文件中的映射规则替换writer中项目空间信息
        freshProjectInfoInPackage(writerProjectMappingRuleGroup);
        //按节点的目标项目空间拆分工作流
        splitWorkflowByTargetProject();

        // Runs after the split, so it sees the per-project workflows rather than the originals.
        globalCheckNodeNameOnlyValidate(this.workflowProjectPackage.getWorkflowList());
        //根据parent_outputs计算依赖关系
        freshParentOutputInPackage();
        // The remapped and split package is stored back on the context for later steps.
        this.taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return this;
    }

    /**
     * Turns node-to-node relations into parent output names on the child node. An output is named
     * project.nodeId_out, so node n1 in project p gets p.n1_out. Maps span the whole package, so a
     * relation also links nodes that were moved into different split workflows. A later node with
     * a repeated id replaces the earlier one in both maps.
     */
    private void freshParentOutputInPackage() {
        // <nodeId, output>
        Map<String, String> nodeIdOutputMap = new HashMap<>();
        // <nodeId, node>
        Map<String, WorkflowNode> nodeMap = new HashMap<>();
        workflowProjectPackage.getWorkflowList()
                .forEach(wf -> wf.getWorkflowNodes()
                        .forEach(node -> {
                            nodeIdOutputMap.put(node.getNodeId(),
                                    String.format("%s.%s_out", node.getProjectName(), node.getNodeId()));
                            nodeMap.put(node.getNodeId(), node);
                        })
                );

        // Only NODE relations whose two ends are both known nodes count; other relation types and
        // dangling ids are skipped.
        workflowProjectPackage.getWorkflowList()
                .forEach(wf -> wf.getNodeRelations()
                        .forEach(relation -> {
                                    if (relation.getReType().equals(RelationPackage.ReType.NODE)) {
                                        String from = relation.getFrom();
                                        String to = relation.getTo();
                                        if (nodeMap.containsKey(from) && nodeMap.containsKey(to)) {
                                            // The list is created on first use, so a node stays
                                            // null until it gains a parent, which the root pass
                                            // below relies on.
                                            if (nodeMap.get(to).getParentTargetIds() == null) {
                                                nodeMap.get(to).setParentTargetIds(new ArrayList<>());
                                            }
                                            // 去除重复
                                            if (!nodeMap.get(to).getParentTargetIds().contains(nodeIdOutputMap.get(from))) {
                                                nodeMap.get(to).getParentTargetIds().add(nodeIdOutputMap.get(from));
                                            }

                                        }
                                    }
                                }
                        )
                );

        // 没有上游的节点挂到项目空间的root节点下
        workflowProjectPackage.getWorkflowList()
                .forEach(wf -> wf.getWorkflowNodes()
                        .forEach(node -> {
                            // A node with no upstream gets a single parent, project_root; for
                            // project p that is p_root. The list set here cannot be modified.
                            if (node.getParentTargetIds() == null) {
                                node.setParentTargetIds(List.of(node.getProjectName() + "_root"));
                            }
                        })
                );

    }

    // 按节点的目标项目空间把每个工作流拆成多个工作流
    private void splitWorkflowByTargetProject() {
        List<Workflow> workflowList = workflowProjectPackage.getWorkflowList();
        List<Workflow> newWorkflowList = new ArrayList<>();
        // Each workflow keeps a copy under its own project and gets one more copy for each other
        // project its nodes name. For example, a workflow in project 1 with nodes in projects 1, 1
        // and 2 becomes two workflows: project 1 with two nodes and project 2 with one. The copy
        // under the workflow's project is kept even when it has no nodes. Order in the new list
        // follows the map, not the input.
        for (Workflow workflow : workflowList) {
            Map<String, Workflow> projectWorkflowMap = new HashMap<>();
            // Copies carry the workflow's other fields, such as relations, files and triggers,
            // into every split part, with only the node list emptied.
            Workflow defaultWorkflow = BwmJsonUtil.deepCopy(workflow, Workflow.class);
            defaultWorkflow.setWorkflowNodes(new ArrayList<>());
            projectWorkflowMap.put(defaultWorkflow.getProjectId(), defaultWorkflow);
            for (WorkflowNode node : workflow.getWorkflowNodes()) {
                String targetProjectId = node.getProjectId();
                if (!projectWorkflowMap.containsKey(targetProjectId)) {
                    Workflow newWorkflow = BwmJsonUtil.deepCopy(workflow, Workflow.class);
                    newWorkflow.setProjectId(node.getProjectId());
                    newWorkflow.setProjectName(node.getProjectName());
                    newWorkflow.setWorkflowNodes(new ArrayList<>());
                    projectWorkflowMap.put(targetProjectId, newWorkflow);
                }
                projectWorkflowMap.get(targetProjectId).getWorkflowNodes().add(node);
            }
            newWorkflowList.addAll(projectWorkflowMap.values());
        }
        workflowProjectPackage.setWorkflowList(newWorkflowList);

    }

    /**
     * 刷新包中工作流与工作流节点的默认项目空间。
     */
    private void freshProjectInfoInPackage(WriterProjectMappingRuleGroup writerProjectMappingRuleGroup) {
        // 刷新工作流的默认项目空间
        List<Workflow> workflowList = workflowProjectPackage.getWorkflowList();
        // The workflow's project comes from the mapping rules first; each node is then mapped on
        // its own, so a node can land in a different project from its workflow.
        for (Workflow workflow : workflowList) {
            Pair<String, String> targetProjectInfo = writerProjectMappingRuleGroup.getTargetProjectId4Workflow(workflow);
            workflow.setProjectId(targetProjectInfo.getKey());
            workflow.setProjectName(targetProjectInfo.getValue());
            supplyFileAndFunction(workflow.getFiles(), workflow.getFunctions(), targetProjectInfo.getKey());
            // 刷新工作流节点的默认项目空间
            List<WorkflowNode> workflowNodes = workflow.getWorkflowNodes();
            for (WorkflowNode node : workflowNodes) {
                // The workflow name and id are set before getTargetProjectId4Node is called.
                node.setWorkflowName(workflow.getWorkflowName());
                node.setWorkflowId(workflow.getWorkflowId());
                targetProjectInfo = writerProjectMappingRuleGroup.getTargetProjectId4Node(node);
                node.setProjectName(targetProjectInfo.getValue());
                node.setProjectId(targetProjectInfo.getKey());
                supplyFileAndFunction(node.getFiles(), node.getFunctions(), targetProjectInfo.getKey());
                node.setWorkflowName(workflow.getWorkflowName());
                // 补充工作流的文件目录
                if (Objects.isNull(this.workflowProjectPackage.getFilePath())) {
                    log.warn("not.found.project.prefix.path");
                }
                // 设置工作流触发规则
                supplyTriggerNode(workflow.getTriggers(), node);
                node.setScriptPathPreFix(this.workflowProjectPackage.getFilePath());

                // Runs last, after the project has been assigned, and rewrites the node type in
                // place.
                adaptNodeType(node);
            }

        }
    }

    /**
     * Only the first trigger of the workflow is copied onto the node; with no triggers, the node
     * keeps whatever trigger it had.
     */
    private void supplyTriggerNode(List<WorkflowTrigger> triggers, WorkflowNode workflowNode) {
        if (CollectionUtils.isEmpty(triggers)) {
            return;
        }
        WorkflowTrigger workflowTrigger = triggers.get(0);
        workflowNode.setTrigger(workflowTrigger);
    }

    /**
     * Moves every file and function resource to the given project, treating a null list as empty.
     */
    private void supplyFileAndFunction(List<WorkflowFileResource> fileResources,
                                       List<WorkflowFunctionResource> functionResources,
                                       String projectIdStr) {

        Optional.ofNullable(fileResources)
                .orElse(new ArrayList<>())
                .forEach(fileResource -> {
                    if (!StringUtils.equals(fileResource.getProjectId(), projectIdStr)) {
                        fileResource.setProjectId(projectIdStr);
                    }
                });

        Optional.ofNullable(functionResources)
                .orElse(new ArrayList<>())
                .forEach(functionResource -> {
                    if (!StringUtils.equals(functionResource.getProjectId(), projectIdStr)) {
                        functionResource.setProjectId(projectIdStr);
                    }
                });
    }

    /**
     * 获取包对象。
     * 可能存在两种情况，一种是从上个reader步骤中提供，一种是从本地文件中读取
     * @param scheduleDataSource 调度工作流数据源
     * @param taskContext        任务上下文
     * @return 工作流打包对象
     */
    private WorkflowProjectPackage getWorkflowProjectPackage(Datasource scheduleDataSource, TaskContext taskContext) {
        // A package handed over from an earlier reader step takes precedence over the local file,
        // and in that case the source-file-path property is not read.
        if (Objects.nonNull(taskContext) && Objects.nonNull(taskContext.getWorkflowProjectPackage())) {
            this.filePath = scheduleDataSource.getProperties().get("export-file-path");
            return taskContext.getWorkflowProjectPackage();
        }
        Map<String, String> properties = scheduleDataSource.getProperties();
        String filePath = properties.get("source-file-path");
        // Reads the package from source-file-path; a null result ends init with
        // WORKFLOW_PACKAGE_NOT_FOUND.
        WorkflowProjectPackage workflowProjectPackage = BwmPackageFileOperator.readFile(filePath);
        if (Objects.isNull(workflowProjectPackage)) {
            log.error("get.workflowProjectPackage.error");
            throw BwmException.asBwmException(BwmServiceErrorCode.WORKFLOW_PACKAGE_NOT_FOUND);
        }
        return workflowProjectPackage;
    }

    /**
     * 适配节点类型
     * 1. 针对虚拟节点“VI”，赋值code
     * 2. 针对旧版数据“SQL”，赋值odps_sql的code类型
     * 3. 其余节点调用getCodeType方法查询
     * @param node 工作流节点信息
     */
    private void adaptNodeType(WorkflowNode node) {
        // 虚拟节点转化
        if (node.getNodeType().equals("VI")) {
            // VI and SQL are mapped directly; any other type goes through
            // BwmCommonUtil.getCodeType and is left unchanged when that returns null.
            node.setNodeType(String.valueOf(CodeProgramType.VIRTUAL.getCode()));
            // sql旧版本转化
        } else if (node.getNodeType().equals("SQL")) {
            node.setNodeType(String.valueOf(CodeProgramType.ODPS_SQL.getCode()));
        } else {
            CodeProgramType codeProgramType = BwmCommonUtil.getCodeType(node.getNodeType());
            Optional.ofNullable(codeProgramType)
                    .ifPresent(x -> node.setNodeType(String.valueOf(x.getCode())));
        }
    }

    /**
     * 生成迁移助手导入包并导入
     *
     * @return 始终为null
     */
    @Override
    public String write() {
        // Packages are split by project first and then by size, so every chunk belongs to exactly
        // one project.
        DwAssisantPackageFileService dwAssisantPackageFileService = new DwAssisantPackageFileService();
        List<WorkflowProjectPackage> workflowProjectPackages = splitPackageByTargetProject();
        workflowProjectPackages = splitPackageBySize(workflowProjectPackages);

        BwmConfiguration bwmConf;
        // Falls back to the default configuration only when the context holds none; init already
        // turns a blank value into "{}".
        if (taskContext.getBwmConfiguration() == null) {
            bwmConf = BwmConfiguration.newDefault();
        } else {
            bwmConf = BwmConfiguration.from(taskContext.getBwmConfiguration());
        }

        Map<String, List<String>> filePathList = new HashMap<>();

        for (WorkflowProjectPackage pkg : workflowProjectPackages) {
            try {
                // Names follow base_project_version.zip. For example, /tmp/out.zip for project 123
                // gives /tmp/out_123.zip for chunk version 0 or a null version, and
                // /tmp/out_123_1.zip for version 1.
                String pkgFilePath = filePath;
                if (pkgFilePath.endsWith(".zip")) {
                    pkgFilePath = pkgFilePath.substring(0, pkgFilePath.length() - 4);
                }

                if (pkg.getVersion() != null && !pkg.getVersion().equals("0")) {
                    pkgFilePath = String.format("%s_%s_%s.zip", pkgFilePath, pkg.getWorkflowProject().getProjectId(), pkg.getVersion());
                } else {
                    pkgFilePath = String.format("%s_%s.zip", pkgFilePath, pkg.getWorkflowProject().getProjectId());
                }
                dwAssisantPackageFileService.savePackageZip(pkg, pkgFilePath, bwmConf);
                // Recorded before the import runs, so close also removes zips from a run whose
                // import failed.
                exportFiles.add(pkgFilePath);
                // Zips are grouped by project id, so each project's chunks are imported together.
                if (!filePathList.containsKey(pkg.getWorkflowProject().getProjectId())) {
                    filePathList.put(pkg.getWorkflowProject().getProjectId(), new ArrayList<>());
                }
                filePathList.get(pkg.getWorkflowProject().getProjectId()).add(pkgFilePath);
            } catch (Exception e) {
                log.error("WorkflowProjectPackage生成迁移助手导入包失败！", e);
                // The first package that fails stops the loop, and no import is attempted.
                throw new RuntimeException(e);
            }
        }

        Map<String, Object> commitRule = getCommitRuleFromConf();

        try {
            // The commit rule is sent as a JSON string with the per-project file lists.
            this.dwAssistantClient.importFilesOneByOne(filePathList, JSONObject.toJSONString(commitRule));
        } catch (Exception e) {
            log.error("迁移助手导入失败！", e);
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Builds nine boolean flags from the conf object of the configuration. Each flag missing from
     * conf, or every flag when conf or the whole configuration is absent, is set to false. For
     * example, a configuration of {"conf":{"ignoreLock":true}} yields ignoreLock true and the
     * other eight flags false.
     */
    protected Map<String, Object> getCommitRuleFromConf() {
        Map<String, Object> commitRule = new HashMap<>();
        // Parsing null text yields null, which the check below treats the same as a configuration
        // without conf.
        JSONObject bwmConf = JSONObject.parseObject(taskContext.getBwmConfiguration());
        if (bwmConf != null && bwmConf.containsKey("conf")) {
            if (bwmConf.getJSONObject("conf").containsKey("resourceAutoCommit")) {
                commitRule.put("resourceAutoCommit", bwmConf.getJSONObject("conf").getBoolean("resourceAutoCommit"));
            } else {
                commitRule.put("resourceAutoCommit", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("resourceAutoDeploy")) {
                commitRule.put("resourceAutoDeploy", bwmConf.getJSONObject("conf").getBoolean("resourceAutoDeploy"));
            } else {
                commitRule.put("resourceAutoDeploy", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("functionAutoCommit")) {
                commitRule.put("functionAutoCommit", bwmConf.getJSONObject("conf").getBoolean("functionAutoCommit"));
            } else {
                commitRule.put("functionAutoCommit", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("functionAutoDeploy")) {
                commitRule.put("functionAutoDeploy", bwmConf.getJSONObject("conf").getBoolean("functionAutoDeploy"));
            } else {
                commitRule.put("functionAutoDeploy", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("tableAutoCommitToDev")) {
                commitRule.put("tableAutoCommitToDev", bwmConf.getJSONObject("conf").getBoolean("tableAutoCommitToDev"));
            } else {
                commitRule.put("tableAutoCommitToDev", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("tableAutoCommitToProd")) {
                commitRule.put("tableAutoCommitToProd", bwmConf.getJSONObject("conf").getBoolean("tableAutoCommitToProd"));
            } else {
                commitRule.put("tableAutoCommitToProd", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("ignoreLock")) {
                commitRule.put("ignoreLock", bwmConf.getJSONObject("conf").getBoolean("ignoreLock"));
            } else {
                commitRule.put("ignoreLock", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("fileAutoCommit")) {
                commitRule.put("fileAutoCommit", bwmConf.getJSONObject("conf").getBoolean("fileAutoCommit"));
            } else {
                commitRule.put("fileAutoCommit", false);
            }
            if (bwmConf.getJSONObject("conf").containsKey("fileAutoDeploy")) {
                commitRule.put("fileAutoDeploy", bwmConf.getJSONObject("conf").getBoolean("fileAutoDeploy"));
            } else {
                commitRule.put("fileAutoDeploy", false);
            }
        } else {
            commitRule.put("resourceAutoCommit", false);
            commitRule.put("resourceAutoDeploy", false);
            commitRule.put("functionAutoCommit", false);
            commitRule.put("functionAutoDeploy", false);
            commitRule.put("tableAutoCommitToDev", false);
            commitRule.put("tableAutoCommitToProd", false);
            commitRule.put("ignoreLock", false);
            commitRule.put("fileAutoCommit", false);
            commitRule.put("fileAutoDeploy", false);
        }
        return commitRule;
    }

    /**
     * Produces one package per distinct workflow project id. Each package is a copy of the whole
     * package with its workflow list emptied and its project id and name replaced. The output
     * order follows the map.
     */
    protected List<WorkflowProjectPackage> splitPackageByTargetProject() {
        Map<String, WorkflowProjectPackage> workflowProjectPackages = new HashMap<>();

        for (Workflow workflow : workflowProjectPackage.getWorkflowList()) {
            if (!workflowProjectPackages.containsKey(workflow.getProjectId())) {
                // The copy keeps every package-level field apart from the workflow list and
                // project identity.
                WorkflowProjectPackage newPkg = BwmJsonUtil.deepCopy(workflowProjectPackage, WorkflowProjectPackage.class);
                newPkg.setWorkflowList(new ArrayList<>());
                newPkg.getWorkflowProject().setProjectId(workflow.getProjectId());
                newPkg.getWorkflowProject().setName(workflow.getProjectName());
                workflowProjectPackages.put(workflow.getProjectId(), newPkg);
            }
            workflowProjectPackages.get(workflow.getProjectId()).getWorkflowList().add(workflow);
        }

        return workflowProjectPackages.values().stream().toList();
    }

    /**
     * Keeps the per-project grouping and concatenates the chunks of every input package.
     */
    protected List<WorkflowProjectPackage> splitPackageBySize(List<WorkflowProjectPackage> orgPkgs) {
        List<WorkflowProjectPackage> newPkgs = new ArrayList<>();
        for (WorkflowProjectPackage orgPkg : orgPkgs) {
            newPkgs.addAll(splitSinglePackageBySize(orgPkg));
        }

        return newPkgs;
    }

    /**
     * Closes a chunk once its node count reaches 10000 or more, checked before the next workflow
     * is added. A chunk can therefore exceed the limit. For example, workflows of 6000, 5000 and
     * 3000 nodes give chunks of 11000 and 3000. A package with no workflows yields no chunks, so
     * write saves nothing for it.
     */
    protected List<WorkflowProjectPackage> splitSinglePackageBySize(WorkflowProjectPackage orgPkg) {
        List<WorkflowProjectPackage> newPkgs = new ArrayList<>();
        Long nodeCounter = 0L;
        // This placeholder is replaced by a copy on the first iteration, because newPkgs starts
        // empty.
        WorkflowProjectPackage newPkg = new WorkflowProjectPackage();
        for (Workflow wf : orgPkg.getWorkflowList()) {
            // For the first workflow, or once the previous chunk reached the limit, a fresh deep
            // copy of the original package is started, with its workflow list emptied, so every
            // chunk keeps the package-level fields. Workflows without nodes stay in the open chunk.
            if (newPkgs.isEmpty() || nodeCounter >= 10000) {
                nodeCounter = 0L;
                newPkg = BwmJsonUtil.deepCopy(orgPkg, WorkflowProjectPackage.class);
                newPkg.setWorkflowList(new ArrayList<>());
                newPkgs.add(newPkg);
            }
            newPkg.getWorkflowList().add(wf);
            nodeCounter += wf.getWorkflowNodes().size();
        }

        // Versions count from 0 in chunk order; write leaves version 0 out of the file name.
        for (Integer index = 0; index < newPkgs.size(); index++) {
            newPkgs.get(index).setVersion(String.valueOf(index));
        }

        return newPkgs;
    }

    /**
     * Returns null; this writer produces its output through write.
     */
    @Override
    public String export() {
        return null;
    }


    @Override
    protected void createFolder(String folderPath, String projectId, String workflowName) {
    }

    /**
     * This writer does no per-node lookup and returns 0 for every node.
     */
    @Override
    protected Long getExistedNode(WorkflowNode workflowNode) {
        return 0L;
    }


    @Override
    protected Long existWorkflowId(Workflow workflow) {
        return 0L;
    }


    /**
     * Returns 0 without creating anything; workflows reach the service only through the imported
     * zips.
     */
    @Override
    protected Long createWorkflowBaseReal(Workflow workflow) throws Exception {
        return 0L;
    }

    @Override
    protected Object createResourceFileReal(WorkflowFileResource workflowFileResource, String projectId, String workflowName) throws Exception {
        return null;
    }

    @Override
    protected void deleteResourceFile(long projectId, long fileId) throws Exception {

    }

    @Override
    protected Object createFunctionReal(WorkflowFunctionResource workflowFunctionResource, String projectId, String workflowName) throws Exception {
        return null;
    }

    /**
     * Like the other create, update and submit hooks in this writer, this returns a fixed value
     * and contacts no service.
     */
    @Override
    protected Long createNodeReal(WorkflowNode workflowNode) throws Exception {
        return 0L;
    }

    @Override
    protected Long updateNodeReal(WorkflowNode workflowNode, String fieldId) throws Exception {
        return 0L;
    }

    @Override
    protected void submitReal(String projectId, String fieldId) {

    }

    @Override
    protected Long existResourceFileId(WorkflowFileResource workflowFileResource, String projectId) {
        return 0L;
    }

    @Override
    public void close() {
        // 删除导出包
        try {
            // The export path and the suffixed zips that write() saved beside it are only scheduled
            // for deletion when the JVM exits, not removed right away. A null filePath makes new
            // File throw.
            FileUtils.forceDeleteOnExit(new File(this.filePath));
            // Every zip recorded by write is scheduled the same way as the export path.
            for (String exportFile : exportFiles) {
                FileUtils.forceDeleteOnExit(new File(exportFile));
            }
        } catch (IOException e) {
            log.error("delete filePath error", e);
        }
    }
}

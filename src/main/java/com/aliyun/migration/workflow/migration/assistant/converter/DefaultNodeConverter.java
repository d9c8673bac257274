/*
 * Builds a DataWorks Node from a WorkflowNode and is the common path that every other converter
 * delegates to. It first replaces null maps and a null parent list on the incoming node, so the
 * node passed in is modified. It then copies name, type, folder, schedule, script, parameters and
 * dependencies. Scheduling options are resolved through taskContextConf.getValue from a
 * configuration key, a matching node property and a default, and a missing configuration falls
 * back to the default one.
 */
package com.aliyun.migration.workflow.migration.assistant.converter;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Node;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.NodeIo;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.CycleType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.NodeUseType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.RerunMode;
import com.aliyun.dataworks.migrationx.domain.dataworks.utils.CronExpressUtil;
import com.aliyun.migration.api.constant.BwmCommonConstant;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNodeConverter extends AbstractDwNodeConverter {
    private static final Logger log = LoggerFactory.getLogger(DefaultNodeConverter.class);
    /**
     * Folder template filled with the workflow name and the Chinese name of the type's calculation
     * engine.
     */
    private String defaultPath = "业务流程/%s/%s/";
    /**
     * Type used whenever the node's type text is not numeric.
     */
    private CodeProgramType defaultNodeType = CodeProgramType.VIRTUAL;

    /**
     * Leaves taskContextConf null; convert then substitutes the default configuration.
     */
    public DefaultNodeConverter() {
    }

    /**
     * Takes the configuration as given, without the "conf" unwrapping that setConf performs.
     */
    public DefaultNodeConverter(BwmConfiguration taskContextConf) {
        this.taskContextConf = taskContextConf;
    }


    @Override
    public Node convert(WorkflowNode workflowNode) {
        if (Objects.isNull(taskContextConf)) {
            taskContextConf = BwmConfiguration.newDefault();
        }
        // These defaults let the property lookups and the parent loop below run without null
        // checks.
        if (Objects.isNull(workflowNode.getCustomProperties())) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        if (Objects.isNull(workflowNode.getRuntimeResource())) {
            workflowNode.setRuntimeResource(new HashMap<>());
        }
        if (Objects.isNull(workflowNode.getParentTargetIds())) {
            workflowNode.setParentTargetIds(new ArrayList<>());
        }

        Node assistantNode = new Node();
        assistantNode.setName(workflowNode.getNodeName());
        //若nodeType为数字形式，转化为对应的字符串形式
        if (StringUtils.isNumeric(workflowNode.getNodeType())) {
            // A numeric type is looked up by its program code; any other text, including a type
            // name, yields VIRTUAL.
            assistantNode.setType(CodeProgramType.getNodeTypeByCode(Integer.parseInt(workflowNode.getNodeType())).getName());
        } else {
            assistantNode.setType(defaultNodeType.getName());
        }
        //设置文件夹
        assistantNode.setFolder(String.format(defaultPath, workflowNode.getWorkflowName(),
                CodeProgramType.valueOf(assistantNode.getType()).getCalcEngineType().getNameCn()));

        //设置调度计划
        if (null != workflowNode.getTrigger()) {
            if (null != workflowNode.getTrigger().getCron()) {
                assistantNode.setCronExpress(workflowNode.getTrigger().getCron());
            }
            if (null != workflowNode.getTrigger().getStartTime()) {
                assistantNode.setStartEffectDate(localDatetime2Date(workflowNode.getTrigger().getStartTime()));
            }
            if (null != workflowNode.getTrigger().getEndTime()) {
                assistantNode.setEndEffectDate(localDatetime2Date(workflowNode.getTrigger().getEndTime()));
            }

            // The cycle type comes from CronExpressUtil: 0 gives DAY, 1 gives NOT_DAY and any
            // other result leaves it unset. Two textual rules can then force DAY. A trigger
            // without a cron leaves the cycle type unset.
            if (Objects.nonNull(assistantNode.getCronExpress())) {
                switch (CronExpressUtil.parseCronToCycleType(assistantNode.getCronExpress())) {
                    case 0:
                        assistantNode.setCycleType(CycleType.DAY.getCode());
                        break;
                    case 1:
                        assistantNode.setCycleType(CycleType.NOT_DAY.getCode());
                        break;
                    default:
                }
                // For example, "0 0 1 ? * 2" contains " ? * " and becomes DAY.
                if(assistantNode.getCronExpress().contains(" ? * ")){
                    assistantNode.setCycleType(CycleType.DAY.getCode());
                }
                // For example, "0 0 1 1 1 ?" becomes DAY, while "0 0 1 * * ?" ends with "* ?" and
                // keeps the parsed value.
                if (assistantNode.getCronExpress().endsWith(" ?") && !assistantNode.getCronExpress().endsWith("* ?")) {
                    assistantNode.setCycleType(CycleType.DAY.getCode());
                }
            }
        } else {
            // A node without a trigger is always NOT_DAY.
            assistantNode.setCycleType(CycleType.NOT_DAY.getCode());
        }
        // Auto parsing is 1 only when the resolved value is Boolean true; false or null gives 0.
        // The node property must be a Boolean, or the cast throws ClassCastException.
        assistantNode.setIsAutoParse(Objects.equals(true, taskContextConf.getValue("auto.parsing",
                (Boolean) workflowNode.getCustomProperties().get("auto.parsing"),
                BwmCommonConstant.Dataworks.AUTO_PARSING_DEFAULT, Boolean.class, BwmServiceErrorCode.CONFIG_ERROR)) ? 1 : 0);
        assistantNode.setResourceGroup((String) taskContextConf.getValue("resource.group.identifier",
                (String) workflowNode.getRuntimeResource().get("resource.group.identifier"), "",
                String.class,BwmServiceErrorCode.CONFIG_ERROR));
        // Same rule as above: only a resolved true starts the node immediately.
        assistantNode.setStartRightNow(Objects.equals(true, taskContextConf.getValue("startImmediately",
                (Boolean) workflowNode.getCustomProperties().get("startImmediately"),
                BwmCommonConstant.Dataworks.START_IMMEDIATELY_DEFAULT, Boolean.class, BwmServiceErrorCode.CONFIG_ERROR)));
        // The Integer result is mapped through RerunMode.getByValue, so the node property must
        // already be an Integer.
        assistantNode.setRerunMode(RerunMode.getByValue((Integer)taskContextConf.getValue("rerun.mode",
                (Integer)workflowNode.getCustomProperties().get("rerun.mode"),
                BwmCommonConstant.Dataworks.RERUN_MODE_DEFAULT, Integer.class, BwmServiceErrorCode.CONFIG_ERROR)));
        String schedulerType = (String)taskContextConf.getValue("scheduler.type",
                (String)workflowNode.getCustomProperties().get("scheduler.type"),
                BwmCommonConstant.SCHEDULER_TYPE.NORMAL.name(), String.class, BwmServiceErrorCode.CONFIG_ERROR);
        // A value other than NORMAL, MANUAL, PAUSE or SKIP is treated as NORMAL.
        if (!(schedulerType.equals(BwmCommonConstant.SCHEDULER_TYPE.NORMAL.name()) ||
                schedulerType.equals(BwmCommonConstant.SCHEDULER_TYPE.MANUAL.name()) ||
                schedulerType.equals(BwmCommonConstant.SCHEDULER_TYPE.PAUSE.name()) ||
                schedulerType.equals(BwmCommonConstant.SCHEDULER_TYPE.SKIP.name()))) {
            schedulerType = BwmCommonConstant.SCHEDULER_TYPE.NORMAL.name();
        }
        // NORMAL and PAUSE both stay scheduled and differ only in the pause flag. MANUAL also puts
        // a fixed prefix on the folder. SKIP keeps the schedule unpaused but uses the SKIP use
        // type.
        switch (schedulerType) {
            case "NORMAL":
                assistantNode.setPauseSchedule(false);
                assistantNode.setNodeUseType(NodeUseType.SCHEDULED);
                break;
            case "MANUAL":
                assistantNode.setPauseSchedule(false);
                assistantNode.setNodeUseType(NodeUseType.MANUAL);
                assistantNode.setFolder("手动" + assistantNode.getFolder());
                break;
            case "PAUSE":
                assistantNode.setPauseSchedule(true);
                assistantNode.setNodeUseType(NodeUseType.SCHEDULED);
                break;
            case "SKIP":
                assistantNode.setPauseSchedule(false);
                assistantNode.setNodeUseType(NodeUseType.SKIP);
                break;
            default:
        }
        assistantNode.setIsRoot(false);
        assistantNode.setCode(workflowNode.getScript());
        // Each parameter becomes "key=value" with spaces between entries. For example, {a=1, b=x}
        // gives "a=1 b=x" in the map's iteration order, and a null or empty map gives "".
        StringBuilder paraBuilder = new StringBuilder();
        if (Objects.nonNull(workflowNode.getParamMap())) {
            for (Map.Entry<String, Object> entry : workflowNode.getParamMap().entrySet()) {
                paraBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append(" ");
            }
        }
        assistantNode.setParameter(paraBuilder.toString().trim());
        List<NodeIo> inputList = new ArrayList<>();
        // Each parent id is copied verbatim as an input; no suffix or project name is added here.
        workflowNode.getParentTargetIds().forEach(projectName_nodeId -> {
            NodeIo input = new NodeIo();
            input.setData(projectName_nodeId);
            inputList.add(input);
        });
        assistantNode.setInputs(inputList);
        List<NodeIo> outputList = new ArrayList<>();
        // The single output is "<project>.<nodeId>_out"; for example, project p and node 42 give
        // "p.42_out".
        outputList.add(new NodeIo(String.format("%s.%s_out", workflowNode.getProjectName(), workflowNode.getNodeId())));
        assistantNode.setOutputs(outputList);
        assistantNode.setDescription(workflowNode.getDescription());
        // The rerun count and the interval in milliseconds use the same key, property and default
        // lookup, and both node properties must be Integers.
        assistantNode.setTaskRerunTime((Integer)taskContextConf.getValue("auto.rerun.times",
                (Integer)workflowNode.getCustomProperties().get("auto.rerun.times"),
                BwmCommonConstant.Dataworks.AUTO_RERUN_TIMES_DEFAULT, Integer.class, BwmServiceErrorCode.CONFIG_ERROR));
        assistantNode.setTaskRerunInterval((Integer)taskContextConf.getValue("auto.rerun.interval.millis",
                (Integer)workflowNode.getCustomProperties().get("auto.rerun.interval.millis"),
                BwmCommonConstant.Dataworks.AUTO_RERUN_INTERVAL_MILLIS_DEFAULT,
                Integer.class, BwmServiceErrorCode.CONFIG_ERROR));
        // Dependency type, multi-instance check and priority are the same for every converted
        // node.
        assistantNode.setDependentType(0);
        assistantNode.setMultiInstCheckType(0);
        assistantNode.setPriority(1);

        return assistantNode;
    }

    /**
     * Reads the LocalDateTime as UTC wall-clock time. Any failure is logged and yields null, so
     * the effect date is set to null.
     */
    private Date localDatetime2Date(LocalDateTime localDateTime) {
        if (null == localDateTime) return null;
        try {
            return new Date(localDateTime.toInstant(ZoneOffset.UTC).toEpochMilli());
        } catch (Exception e) {
            log.error("invalid start time in node");
            return null;
        }
    }

    /**
     * Returns true for any cron that does not split into exactly six space-separated fields. With
     * six fields it is true only when seconds, minutes and hours use just digits, commas, hyphens
     * or slashes and the rest are "*", "*" and "?". For example, "0 30 2 * * ?" is true and "0 30
     * 2 ? * 2" is false.
     */
    private Boolean cycleTypeIsDay(String cron) {
        String[] cronPart = cron.split(" ");
        if (cronPart.length != 6) {
            return true;
        }
        String regex = "^[0-9,\\-/]*$";
        if (cronPart[0].matches(regex) && cronPart[1].matches(regex) && cronPart[2].matches(regex) && cronPart[3].matches("\\*") && cronPart[4].matches("\\*") && cronPart[5].matches("\\?")) {
            return true;
        }
        return false;
    }
}

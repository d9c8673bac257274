/*
 * Tests the node converters. It checks which converter the factory picks for a node type, and what
 * a converted node gets for type, folder, inputs and outputs, cycle type, rerun count, scheduling
 * type and the DI extension. Each case builds a node with the helpers below, converts it under a
 * JSON configuration and checks the result. The cases also fix the precedence: a value under the
 * "conf" object beats the node's own custom or runtime value, which beats the built-in default.
 */
package com.aliyun.migration.workflow.migration.assistant.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Node;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.NodeIo;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.CycleType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.NodeUseType;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DwNodeConverterTest {

    /**
     * Builds node 42 in source project p1 and workflow wf, with one parent output "p1.41_out" and
     * the type given as its numeric code text; a null cron leaves the trigger null.
     */
    private static WorkflowNode node(CodeProgramType type, String cron) {
        WorkflowNode node = new WorkflowNode();
        node.setNodeId("42");
        node.setNodeName("n42");
        node.setNodeType(String.valueOf(type.getCode()));
        node.setProjectName("p1");
        node.setWorkflowName("wf");
        // A mutable copy rather than the fixed list List.of returns.
        node.setParentTargetIds(new ArrayList<>(List.of("p1.41_out")));
        if (cron != null) {
            WorkflowTrigger trigger = new WorkflowTrigger();
            trigger.setCron(cron);
            node.setTrigger(trigger);
        }
        return node;
    }

    /**
     * Parses the configuration text, asks the factory for the converter matching the node's type
     * and converts the node.
     */
    private static Node convert(WorkflowNode node, String conf) {
        return DwConverterFactory.buildConvert(node.getNodeType(), BwmConfiguration.from(conf)).convert(node);
    }

    @Test
    void factoryPicksConverterPerTypeAndRejectsUnknownType() {
        BwmConfiguration conf = BwmConfiguration.newDefault();
        // Types are accepted as numeric code text such as "10" or as a name such as "SHELL" or
        // "DI".
        assertInstanceOf(OdpsNodeConverter.class, DwConverterFactory.buildConvert("10", conf));
        assertInstanceOf(EMRNodeConverter.class,
                DwConverterFactory.buildConvert(String.valueOf(CodeProgramType.EMR_HIVE.getCode()), conf));
        assertInstanceOf(GeneralNodeConverter.class, DwConverterFactory.buildConvert("SHELL", conf));
        assertInstanceOf(DINodeConverter.class, DwConverterFactory.buildConvert("DI", conf));
        // A blank type gets the default converter, while an unknown name is rejected with the
        // not-supported code.
        assertInstanceOf(DefaultNodeConverter.class, DwConverterFactory.buildConvert(" ", conf));
        BwmException unknown = assertThrows(BwmException.class, () -> DwConverterFactory.buildConvert("NOPE", conf));
        assertEquals(BwmServiceErrorCode.BWM_TYPE_NOT_SUPPORTED_ERROR, unknown.getErrorCode());
    }

    @Test
    void convertsTypeFolderIoAndCycleType() {
        // A daily cron firing at 02:00.
        Node daily = convert(node(CodeProgramType.ODPS_SQL, "0 0 2 * * ?"), "{}");
        assertEquals("ODPS_SQL", daily.getType());
        // The expected folder is a fixed prefix followed by the workflow name wf and the engine
        // display name MaxCompute.
        assertEquals("业务流程/wf/MaxCompute/", daily.getFolder());
        assertEquals(List.of("p1.41_out"), daily.getInputs().stream().map(NodeIo::getData).toList());
        // The output is formed from source project and node id: p1 and 42 give "p1.42_out", the
        // same form as the parent input.
        assertEquals(List.of("p1.42_out"), daily.getOutputs().stream().map(NodeIo::getData).toList());
        assertEquals(CycleType.DAY.getCode(), daily.getCycleType());

        // A cron firing every 30 minutes and a node with no trigger both give NOT_DAY.
        assertEquals(CycleType.NOT_DAY.getCode(), convert(node(CodeProgramType.SHELL, "0 0/30 * * * ?"), "{}").getCycleType());
        assertEquals(CycleType.NOT_DAY.getCode(), convert(node(CodeProgramType.SHELL, null), "{}").getCycleType());
    }

    @Test
    void configuredValueWinsOverNodeValueWhichWinsOverDefault() {
        WorkflowNode node = node(CodeProgramType.SHELL, null);
        node.setCustomProperties(new HashMap<>(Map.of("auto.rerun.times", 7)));
        // The configured 5 beats the node's 7; with an empty configuration the node's 7 is kept; a
        // node without the property gets 3, the value of AUTO_RERUN_TIMES_DEFAULT.
        assertEquals(5, convert(node, "{\"conf\": {\"auto.rerun.times\": 5}}").getTaskRerunTime());
        assertEquals(7, convert(node, "{}").getTaskRerunTime());
        assertEquals(3, convert(node(CodeProgramType.SHELL, null), "{}").getTaskRerunTime());

        // A configured value that cannot become a number fails the conversion with CONFIG_ERROR
        // instead of falling back.
        BwmException bad = assertThrows(BwmException.class,
                () -> convert(node, "{\"conf\": {\"auto.rerun.times\": \"often\"}}"));
        assertEquals(BwmServiceErrorCode.CONFIG_ERROR, bad.getErrorCode());
    }

    @Test
    void schedulerTypeKeepsItsOwnCaseAndUnknownBecomesNormal() {
        Map<String, Node> byType = new HashMap<>();
        for (String type : List.of("PAUSE", "SKIP", "MANUAL")) {
            WorkflowNode node = node(CodeProgramType.SHELL, null);
            // The scheduling type is set on the node's custom properties here, not in the
            // configuration.
            node.setCustomProperties(new HashMap<>(Map.of("scheduler.type", type)));
            byType.put(type, convert(node, "{}"));
        }
        // PAUSE keeps the node scheduled but flags it paused; SKIP and MANUAL map to their own use
        // types.
        assertEquals(true, byType.get("PAUSE").getPauseSchedule());
        assertEquals(NodeUseType.SCHEDULED, byType.get("PAUSE").getNodeUseType());
        assertEquals(NodeUseType.SKIP, byType.get("SKIP").getNodeUseType());
        assertEquals(NodeUseType.MANUAL, byType.get("MANUAL").getNodeUseType());

        // An unrecognised value from the configuration falls back to a normal, unpaused scheduled
        // node.
        Node unknown = convert(node(CodeProgramType.SHELL, null), "{\"conf\": {\"scheduler.type\": \"FOO\"}}");
        assertEquals(NodeUseType.SCHEDULED, unknown.getNodeUseType());
        assertEquals(false, unknown.getPauseSchedule());
        // A MANUAL node's folder is the normal folder with a fixed prefix in front.
        assertEquals("手动" + unknown.getFolder(), byType.get("MANUAL").getFolder());
    }

    @Test
    void diNodeGetsResourceGroupAndCuInExtend() {
        WorkflowNode node = node(CodeProgramType.DI, null);
        // The script is the DI job JSON; its extension object starts empty, so the assertions see
        // only what conversion adds.
        node.setScript("{\"extend\": {}}");
        // The runtime resource supplies resource group g1 and a CU of 1.5 as text.
        node.setRuntimeResource(new HashMap<>(Map.of("di.resource.group.identifier", "g1", "workflow.di.cu", "1.5")));

        // The configured CU of 2 overrides the node's 1.5; the resource group comes from the node,
        // as the configuration sets none.
        JSONObject extend = JSONObject.parseObject(convert(node, "{\"conf\": {\"workflow.di.cu\": 2}}").getCode())
                .getJSONObject("extend");
        assertEquals("g1", extend.get("resourceGroup"));
        assertEquals(2.0, ((Number) extend.get("cu")).doubleValue());

        // Without configuration the node's 1.5 is kept and read back as a number.
        extend = JSONObject.parseObject(convert(node, "{}").getCode()).getJSONObject("extend");
        assertEquals(1.5, ((Number) extend.get("cu")).doubleValue());
    }
}

/*
 * Converts data integration nodes. The generic fields come from DefaultNodeConverter with the same
 * configuration. The node's JSON script is then rewritten so its "extend" object carries the DI
 * resource group, the compute units and a fixed page number.
 */
package com.aliyun.migration.workflow.migration.assistant.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Node;
import com.aliyun.migration.api.constant.BwmCommonConstant;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DINodeConverter extends AbstractDwNodeConverter {

    @Override
    public Node convert(WorkflowNode workflowNode) {
        Node assistantNode = new DefaultNodeConverter(taskContextConf).convert(workflowNode);

        if (Objects.isNull(workflowNode.getRuntimeResource())) {
            workflowNode.setRuntimeResource(new HashMap<>());
        }

        // The resource group is resolved from the configuration key, the node's runtime resource
        // and the DI default, and the same value is written into the script below.
        assistantNode.setDiResourceGroup((String) taskContextConf.getValue("di.resource.group.identifier",
                (String) workflowNode.getRuntimeResource().get("di.resource.group.identifier"),
                BwmCommonConstant.Dataworks.DI_RESOURCE_GROUP_IDENTIFIER_DEFAULT,
                String.class, BwmServiceErrorCode.CONFIG_ERROR));

        // The node script must be a JSON object that holds an "extend" object, or the put calls
        // below fail with a NullPointerException.
        JSONObject diContent = JSONObject.parseObject(assistantNode.getCode());
        ((JSONObject)diContent.get("extend")).put("resourceGroup", assistantNode.getDiResourceGroup());
        // cu stays 0.5 unless the "conf" section or the node's runtime resources give
        // "workflow.di.cu"; the configuration wins over the node.
        Float cu = 0.5f;
        // Round-trips the configuration through JSON so that "workflow.di.cu" can be read as a
        // plain map entry.
        Map<String, Object> configMap = BwmJsonUtil.parseObject(taskContextConf.toJSON(),
                new TypeReference<Map<String, Object>>(){});
        if (Objects.nonNull(configMap) && Objects.nonNull(configMap.get("workflow.di.cu"))) {
            cu = Float.parseFloat(configMap.get("workflow.di.cu").toString());
        } else if(Objects.nonNull(workflowNode.getRuntimeResource()) && workflowNode.getRuntimeResource().containsKey("workflow.di.cu")) {
            // This runtime resource value must be a String that parses as a float; for example "2"
            // gives 2.0, and any other type makes the cast throw.
            cu = Float.parseFloat((String) workflowNode.getRuntimeResource().get("workflow.di.cu"));
        }
        ((JSONObject)diContent.get("extend")).put("cu", cu);
        ((JSONObject)diContent.get("extend")).put("oneStopPageNum", 2);
        // Serializes the edited JSON back into the node code, replacing the original script.
        assistantNode.setCode(diContent.toJSONString());
        return assistantNode;
    }
}

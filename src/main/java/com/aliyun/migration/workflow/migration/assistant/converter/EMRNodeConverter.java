/*
 * Converts the EMR program types by passing each node unchanged to DefaultNodeConverter with this
 * converter's configuration.
 */
package com.aliyun.migration.workflow.migration.assistant.converter;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Node;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

public class EMRNodeConverter extends AbstractDwNodeConverter {

    @Override
    public Node convert(WorkflowNode workflowNode) {
        return new DefaultNodeConverter(taskContextConf).convert(workflowNode);
    }
}

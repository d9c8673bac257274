/*
 * Base type for converters that turn a WorkflowNode into a DataWorks Node. A converter gets its
 * configuration through setConf before convert runs, and subclasses read it from taskContextConf.
 * setInputList is a shared helper that builds a file request's upstream input list from the node's
 * parent ids.
 */
package com.aliyun.migration.workflow.migration.assistant.converter;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Node;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public abstract class AbstractDwNodeConverter {

    /**
     * Suffix pattern for the output name that a parent id is referenced by.
     */
    protected String pre_node_format = "%s_out";

    /**
     * Pattern for the project root input, used when a node has no parents.
     */
    protected String root_format = "%s_root";

    protected BwmConfiguration taskContextConf;

    public abstract Node convert(WorkflowNode workflowNode);

    /**
     * A null configuration becomes the default one. When a "conf" key exists, only that nested
     * section is kept, so later lookups read the keys inside it.
     */
    public void setConf(BwmConfiguration taskContextConf) {
        if (Objects.isNull(taskContextConf)) {
            this.taskContextConf = BwmConfiguration.newDefault();
        } else {
            if(taskContextConf.getKeys().contains("conf")){
                this.taskContextConf = taskContextConf.getConfiguration("conf");
            } else {
                this.taskContextConf = taskContextConf;
            }
        }
    }

    /**
     * Example: parents ["a", " ", "b"] give "a_out,b_out". Null or empty parents give
     * "<project>_root", and if every id is blank the input list is an empty string.
     */
    protected void setInputList(String projectName, WorkflowNode workflowNode, CustomCreateFileRequest request) {
        if (CollectionUtils.isEmpty(workflowNode.getParentTargetIds())) {
            request.setInputList(String.format(root_format, projectName));
        } else {
            List<String> parentFileList = new ArrayList<>();
            for (String dwParentId : workflowNode.getParentTargetIds()) {
                if (StringUtils.isBlank(dwParentId)) {
                    continue;
                }
                String parentFileMsg = String.format(pre_node_format, dwParentId);
                parentFileList.add(parentFileMsg);
            }
            request.setInputList(String.join(",", parentFileList));
        }
    }

}

/*
 * Resolves the target project, as an id and name pair, for a workflow or node from its source
 * project name. The rules are parsed once from JSON text, and a fixed default pair covers every
 * unmatched case.
 */
package com.aliyun.migration.workflow.migration.common.config;

import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Maps a source project name to a target project, e.g. {"src_a": {"projectId": "20", "projectName": "tgt_b"}};
 * a project without a rule goes to the default target project.
 */
public class WriterProjectMappingRuleGroup {

    private final Map<String, Map<String, String>> rules;

    private final Pair<String, String> defaultProject;

    public WriterProjectMappingRuleGroup(String rules, String projectId, String projectName) {
        // Null or unparsable rule text leaves an empty map, so every project goes to the default.
        this.rules = rules == null ? new HashMap<>() : Optional.ofNullable(
                BwmJsonUtil.parseObject(rules, new TypeReference<Map<String, Map<String, String>>>() {}))
                .orElse(new HashMap<>());
        this.defaultProject = Pair.of(projectId, projectName);
    }

    public Pair<String, String> getTargetProjectId4Workflow(Workflow workflow) {
        return getTargetProject(workflow.getProjectName());
    }

    public Pair<String, String> getTargetProjectId4Node(WorkflowNode workflowNode) {
        return getTargetProject(workflowNode.getProjectName());
    }

    private Pair<String, String> getTargetProject(String sourceProjectName) {
        // Lookup is by exact source name; a null name skips the map and gets the default.
        Map<String, String> rule = sourceProjectName == null ? null : rules.get(sourceProjectName);
        if (rule == null) {
            return defaultProject;
        }
        // Example: "src_a" with the rule above gives ("20", "tgt_b"); a rule lacking either key
        // gives null in that place of the pair.
        return Pair.of(rule.get("projectId"), rule.get("projectName"));
    }
}

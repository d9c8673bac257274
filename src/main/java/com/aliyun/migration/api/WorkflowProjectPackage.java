package com.aliyun.migration.api;

import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;

import java.util.List;

import lombok.Data;

/**
 * The workflows a reader took from one source project, with the folder their scripts live in.
 */
@Data
public class WorkflowProjectPackage {
    private WorkflowProject workflowProject;
    private List<Workflow> workflowList;
    private String filePath;
    /**
     * Holds the chunk number as text when a package is split by size, starting at "0".
     */
    private String version;
}

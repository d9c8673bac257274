package com.aliyun.migration.api.context;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

import lombok.Data;

/**
 * What the host hands a plug-in: the writer datasource, the configuration as JSON text and the
 * package a previous step may have left.
 */
@Data
public class TaskContext {
    private Datasource writerDatasource;
    private String bwmConfiguration;
    /**
     * When this is null, the assistant writer's init loads the package from the source-file-path
     * property. Init then rewrites the package in place.
     */
    private WorkflowProjectPackage workflowProjectPackage;
}

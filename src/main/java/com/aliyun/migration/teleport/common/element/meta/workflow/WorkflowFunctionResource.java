/*
 * A user function to migrate: its name, type, implementing class, usage text, project, the
 * resources it relies on, a datasource and extra properties.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import com.aliyun.migration.teleport.common.element.meta.Datasource;

import java.util.Map;

import lombok.Data;

@Data
public class WorkflowFunctionResource {
    private String name;
    private String type;
    private String className;
    private String usageDescription;
    private String projectId;
    /**
     * The names of the resources the function uses.
     */
    private String fileResources;
    private Datasource datasource;
    private Map<String, Object> customProperties;
}

package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.Map;

import lombok.Data;

@Data
public class WorkflowFileResource {
    /**
     * Functions refer to a resource by its name, not by this id.
     */
    private String id;
    private String name;
    /**
     * The local file that is copied into the package.
     */
    private String path;
    private String folder;
    private String fileType;
    private String projectId;
    private Map<String, Object> customProperties;
}

/*
 * Id and name of a source project, with Lombok-generated accessors.
 */
package com.aliyun.migration.api;

import lombok.Data;

@Data
public class WorkflowProject {
    private String projectId;
    private String name;
}

// Stand-in for the import service SDK's import request, carrying the package as a stream.
package com.aliyun.dataworks_public20200518.models;

import java.io.InputStream;

import lombok.Data;

/**
 * Lombok setters here return void, while the SDK's request setters return the request for
 * chaining.
 */
@Data
public class CreateImportMigrationAdvanceRequest {
    private String name;
    private Long projectId;
    private String commitRule;
    private String packageType;
    private String resourceGroupMap;
    private String workspaceMap;
    private String calculateEngineMap;
    private InputStream packageFileObject;
}

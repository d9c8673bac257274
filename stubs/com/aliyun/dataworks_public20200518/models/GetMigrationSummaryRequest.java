// Stand-in for the import service SDK's migration-summary request.
package com.aliyun.dataworks_public20200518.models;

import lombok.Data;

/**
 * Lombok setters here return void, while the SDK's request setters return the request for
 * chaining.
 */
@Data
public class GetMigrationSummaryRequest {
    private Long projectId;
    private Long migrationId;
}

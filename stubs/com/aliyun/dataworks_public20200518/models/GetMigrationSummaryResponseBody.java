// Stand-in for the import service SDK's migration-summary response body: the migration's status.
package com.aliyun.dataworks_public20200518.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetMigrationSummaryResponseBody {
    private GetMigrationSummaryResponseBodyData data;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class GetMigrationSummaryResponseBodyData {
        private String status;
    }
}

// Stand-in for the import service SDK's migration-process response body: one entry per task.
package com.aliyun.dataworks_public20200518.models;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetMigrationProcessResponseBody {
    private List<GetMigrationProcessResponseBodyData> data;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class GetMigrationProcessResponseBodyData {
        private String taskStatus;
    }
}

// Stand-in for the import service SDK's migration-process response.
package com.aliyun.dataworks_public20200518.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetMigrationProcessResponse {
    private GetMigrationProcessResponseBody body;
}

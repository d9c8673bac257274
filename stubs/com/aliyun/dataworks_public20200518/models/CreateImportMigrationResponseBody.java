// Stand-in for the import service SDK's import response body: success flag and the new migration id.
package com.aliyun.dataworks_public20200518.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CreateImportMigrationResponseBody {
    private Boolean success;
    private Long data;
}

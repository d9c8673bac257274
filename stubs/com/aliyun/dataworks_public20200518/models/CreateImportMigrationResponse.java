// Stand-in for the import service SDK's import response.
package com.aliyun.dataworks_public20200518.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CreateImportMigrationResponse {
    private CreateImportMigrationResponseBody body;
}

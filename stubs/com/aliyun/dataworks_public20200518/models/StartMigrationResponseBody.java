// Stand-in for the import service SDK's start-migration response body: whether the migration was started.
package com.aliyun.dataworks_public20200518.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StartMigrationResponseBody {
    private Boolean data;
}

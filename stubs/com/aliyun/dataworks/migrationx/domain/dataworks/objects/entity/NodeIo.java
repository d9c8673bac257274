// Stand-in for the maker's node input/output entity: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NodeIo {
    private String data;
    private Integer parseType;

    public NodeIo(String data) {
        this.data = data;
    }
}

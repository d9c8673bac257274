package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.Data;

/**
 * An edge from one node (or workflow) id to another.
 */
@Data
public class RelationPackage {
    private String from;
    private String to;
    /**
     * Tells whether from and to are node ids or workflow ids.
     */
    private ReType reType;

    public enum ReType {
        NODE, WORKFLOW
    }
}

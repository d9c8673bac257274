package com.aliyun.migration.workflow.migration.common.utils;

import lombok.Data;

/**
 * inputList example: a node with parents p1.41_out and p1.40_out gives "p1.41_out,p1.40_out".
 */
@Data
public class CustomCreateFileRequest {
    /**
     * Comma-separated upstream outputs of the node.
     */
    private String inputList;
}

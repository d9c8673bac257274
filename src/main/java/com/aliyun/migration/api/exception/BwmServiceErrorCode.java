/*
 * Error codes, each with a stable id and a short text. BwmException joins both into its message
 * and keeps the constant, so callers test getErrorCode rather than parse text, as the tests do.
 */
package com.aliyun.migration.api.exception;

public enum BwmServiceErrorCode {
    CONFIG_ERROR("BWM-0001", "invalid configuration value"),
    BWM_TYPE_NOT_SUPPORTED_ERROR("BWM-0002", "node type not supported"),
    /**
     * Init raises this both when the target project id is absent and when it is not numeric, e.g.
     * "1x".
     */
    PROJECT_CONF_NOT_FOUND("BWM-0003", "target project id missing or not a number"),
    WORKFLOW_PACKAGE_NOT_FOUND("BWM-0004", "workflow package not found"),
    RUNTIME_ERROR("BWM-0005", "runtime error"),
    NODE_NAME_REPEATED_ERROR("BWM-0006", "node name repeated in one target project");

    private final String code;
    private final String message;

    BwmServiceErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

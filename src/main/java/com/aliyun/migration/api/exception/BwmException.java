/*
 * Unchecked error that carries one of the service error codes, so callers can branch on the code
 * instead of the text.
 */
package com.aliyun.migration.api.exception;

public class BwmException extends RuntimeException {

    private final BwmServiceErrorCode errorCode;

    /**
     * Private, so instances come only from asBwmException.
     */
    private BwmException(BwmServiceErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public static BwmException asBwmException(BwmServiceErrorCode errorCode) {
        // Example message: "BWM-0002: node type not supported".
        return new BwmException(errorCode, errorCode.getCode() + ": " + errorCode.getMessage());
    }

    public BwmServiceErrorCode getErrorCode() {
        return errorCode;
    }
}

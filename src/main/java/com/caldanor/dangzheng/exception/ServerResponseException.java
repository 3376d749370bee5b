/*
 * Exception for a server reply that was rejected by its code or could not be read. It keeps the
 * code that was read so callers can show a matching message; that code is null when parsing failed
 * before any response tag.
 */
package com.caldanor.dangzheng.exception;

/**
 * A reply whose response code is not "00", or that could not be read; carries the code read.
 */
public class ServerResponseException extends Exception {
    private static final long serialVersionUID = 1L;
    private String errorCode;

    public ServerResponseException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ServerResponseException(Throwable cause, String errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

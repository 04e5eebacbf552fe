package com.renleria.dev.framework.exception;

/**
 * A request that got no answer in time.
 */
public class TimeoutException extends NetworkException {
    /**
     * Shares its simple name with java.util.concurrent.TimeoutException, so import this one
     * explicitly.
     */
    private static final long serialVersionUID = 1L;

    public TimeoutException() {
        super();
    }

    public TimeoutException(Exception ex) {
        super(ex);
    }
}

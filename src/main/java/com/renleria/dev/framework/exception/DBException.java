package com.renleria.dev.framework.exception;

/**
 * A failed database operation; wraps the SQLException that caused it.
 */
public class DBException extends IException {
    private static final long serialVersionUID = 1L;

    public DBException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause, so its message and stack stay reachable through getCause().
     */
    public DBException(Exception ex) {
        super(ex);
    }

    public DBException(String msg, Exception ex) {
        super(msg, ex);
    }
}

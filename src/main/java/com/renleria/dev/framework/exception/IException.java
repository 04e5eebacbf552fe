/*
 * Its constructors mirror Exception's, so subclasses can pass a message, a cause or both.
 */
package com.renleria.dev.framework.exception;

/**
 * Base of the app's checked exceptions.
 */
public class IException extends Exception {
    private static final long serialVersionUID = 1L;

    public IException() {
        super();
    }

    public IException(Exception ex) {
        super(ex);
    }

    public IException(String msg, Exception ex) {
        super(msg, ex);
    }

    public IException(String msg) {
        super(msg);
    }
}

package com.renleria.dev.framework.exception;

/**
 * Carries an optional error code next to the message; getErrorCode returns null when no code was
 * given.
 */
public class NetworkException extends IException {
	private static final long serialVersionUID = 1L;
	protected String errCode = null; // the error code
	
	public NetworkException() {
		super();
	}

	public NetworkException(String errCode) {
		super();
		this.errCode = errCode;
	}

	public NetworkException(Exception ex) {
		super(ex);
	}

	public NetworkException(String errCode, Exception ex) {
		// Here errCode goes to the superclass constructor, not into the errCode field, so
		// getErrorCode returns null for this constructor.
		super(errCode, ex);
	}

	public NetworkException(String errCode, String errMsg) {
		super(errMsg);
		this.errCode = errCode;
	}

	public String getErrorCode() {
		return this.errCode;
	}
}

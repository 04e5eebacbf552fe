/*
 * Exception that carries an optional error code beside the usual message or cause. The no-argument
 * and cause-only constructors leave the code null, and getErrorCode returns whatever was stored.
 */
package com.renleria.dev.framework.exception;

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
		super(ex);
		this.errCode = errCode;
	}

	public NetworkException(String errCode, String errMsg) {
		super(errMsg);
		this.errCode = errCode;
	}

	public String getErrorCode() {
		return this.errCode;
	}
}

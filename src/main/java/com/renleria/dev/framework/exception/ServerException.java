package com.renleria.dev.framework.exception;

public class ServerException extends NetworkException {
	private static final long serialVersionUID = 1L;

	/**
	 * Create an exception
	 */
	public ServerException() {
		super();
	}

	/**
	 * Create an exception
	 * @param errCode The error code returned from server
	 */
	public ServerException(String errCode) {
		super();
		// Sets the inherited field directly because NetworkException() leaves errCode null.
		this.errCode = errCode;
	}

	/**
	 * Create an exception
	 * @param ex The exception throw out
	 */
	public ServerException(Exception ex) {
		super(ex);
	}

	/**
	 * Create an exception
	 * @param errCode The error code
	 * @param ex The exception throw out
	 */
	public ServerException(String errCode, Exception ex) {
		// The parent constructor stores errCode in the field.
		super(errCode, ex);
	}

	/**
	 * Create an exception
	 * @param errCode The error code returned from server
	 * @param errMsg The error message returned from server
	 */
	public ServerException(String errCode, String errMsg) {
		// The parent stores errCode in the field and passes errMsg on as the message.
		super(errCode, errMsg);
	}

}

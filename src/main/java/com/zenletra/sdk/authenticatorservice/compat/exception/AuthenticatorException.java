package com.zenletra.sdk.authenticatorservice.compat.exception;

/**
 * Checked exception that carries an int error code. Constructors that take no code keep the
 * default ErrorCode.UNKNOWN (1000).
 */
public class AuthenticatorException extends Exception {

	/**
	 * Exception 序列化 ID
	 */
	public static final long serialVersionUID = 1L;

	public AuthenticatorException() {
	}

	/**
	 * 默认错误码
	 */
	public int errCode = ErrorCode.UNKNOWN;

	/**
	 * constructor
	 * 
	 * @param message message
	 * @param cause throwable
	 */
	public AuthenticatorException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * constructor
	 * 
	 * @param message message
	 */
	public AuthenticatorException(final String message) {
		super(message);
	}

	/**
	 * constructor
	 * 
	 * @param cause throwable
	 */
	public AuthenticatorException(final Throwable cause) {
		super(cause);
	}

	/**
	 * constructor
	 * 
	 * @param errCode error code
	 * @param message message
	 * @param cause throwable
	 */
	public AuthenticatorException(final int errCode, final String message, final Throwable cause) {
		super(message, cause);
		// Field initializers run after super(), so this assignment replaces the UNKNOWN default.
		this.errCode = errCode;
	}

	/**
	 * constructor
	 * 
	 * @param errCode error code
	 * @param message message
	 */
	public AuthenticatorException(final int errCode, final String message) {
		super(message);
		this.errCode = errCode;
	}

	/**
	 * constructor
	 * 
	 * @param errCode error code
	 * @param cause throwable
	 */
	public AuthenticatorException(final int errCode, final Throwable cause) {
		super(cause);
		this.errCode = errCode;
	}

	/**
	 * get the error code
	 * 
	 * @return error code
	 */
	public int getErrCode() {
		return errCode;
	}

	/**
	 * 异常错误码
	 */
	public class ErrorCode {
		public static final int UNKNOWN = 1000;
		public static final int CODE_1001 = 1001;
		public static final int CODE_1002 = 1002;
		public static final int CODE_1003 = 1003;
		public static final int CODE_1004 = 1004;
		public static final int CODE_1005 = 1005;
		public static final int CODE_1006 = 1006;
	}
}

package com.zenletra.sdk.authenticatorservice.compat.exception;

/**
 * TLV 解析类异常
 * 
 */
public class TLVException extends RuntimeException {

	public static final long serialVersionUID = -1395002607861114678L;

	/**
	 * constructor
	 * 
	 * @param message message
	 * @param cause The cause(which is saved for later retrieval by the
	 * {@link #getCause()} method).(A <tt>null</tt> value is permitted, and
	 * indicates that the cause is nonexistent or unknown.)
	 */
	public TLVException(final String message, final Throwable cause) {
		// Unchecked, so TLV parsing errors travel without throws clauses. Passing the cause keeps
		// the underlying stack trace.
		super(message, cause);
	}

	public TLVException(final String message) {
		super(message);
	}

	public TLVException(final Throwable cause) {
		super(cause);
	}

}

// Stand-in for xUtils 2.x DbException (not served here): the checked error of the DbUtils stand-in.
package com.lidroid.xutils.exception;

/**
 * Lacks the library's no-argument and message-with-cause constructors.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}

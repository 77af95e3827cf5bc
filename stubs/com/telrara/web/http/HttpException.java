// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.http;

/**
 * An HTTP call failed: no connection, or an answer that the caller can't use.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable rootCause) {
		super(message, rootCause);
	}
}

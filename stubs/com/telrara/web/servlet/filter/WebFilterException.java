// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.servlet.filter;

/**
 * A web filter executor could not do its work.
 */
public class WebFilterException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebFilterException() {
		super();
	}

	public WebFilterException(String message) {
		super(message);
	}

	public WebFilterException(String message, Throwable rootCause) {
		super(message, rootCause);
	}

	public WebFilterException(Throwable rootCause) {
		super(rootCause);
	}
}

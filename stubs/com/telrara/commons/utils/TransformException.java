// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.commons.utils;

/**
 * A value could not be converted to or from its text form.
 */
public class TransformException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransformException(String message, Throwable rootCause) {
		super(message, rootCause);
	}
}

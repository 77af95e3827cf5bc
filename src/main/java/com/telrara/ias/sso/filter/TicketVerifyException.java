/*
 * Exception for failed ticket verification, a subtype of SsoFilterException; each of its four
 * constructors hands the message and root cause straight to the matching superclass constructor.
 */
package com.telrara.ias.sso.filter;

public class TicketVerifyException extends SsoFilterException {
	private static final long serialVersionUID = 4253274658605112697L;

	public TicketVerifyException() {
		super();
	}

	public TicketVerifyException(String message) {
		super(message);
	}

	public TicketVerifyException(String message, Throwable rootCause) {
		super(message, rootCause);
	}

	public TicketVerifyException(Throwable rootCause) {
		super(rootCause);
	}

}

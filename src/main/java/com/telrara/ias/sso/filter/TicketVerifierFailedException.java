/*
 * Verification exception the filter reports as a failure to decrypt the ticket while the SSO
 * server is down. It leads to the error page with code 9999.
 */
package com.telrara.ias.sso.filter;

public class TicketVerifierFailedException extends TicketVerifyException
{
  /**
   * Standard serialization version field; the constructors only forward to TicketVerifyException.
   */
  private static final long serialVersionUID = -8491200645939211457L;

  public TicketVerifierFailedException()
  {
    super();
  }

  public TicketVerifierFailedException(String message) {
    super(message);
  }

  public TicketVerifierFailedException(String message, Throwable rootCause) {
    super(message, rootCause);
  }

  public TicketVerifierFailedException(Throwable rootCause) {
    super(rootCause);
  }
}

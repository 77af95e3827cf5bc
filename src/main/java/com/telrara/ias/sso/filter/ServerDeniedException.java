/*
 * Ticket verification failure that can carry an SsoStatus. The filter reads that status to fill
 * the error page's code and message, and on the cookie path it also deletes the ticket cookie.
 */
package com.telrara.ias.sso.filter;

public class ServerDeniedException extends TicketVerifyException
{
  private static final long serialVersionUID = 8156540303291114639L;
  /**
   * Stays null unless the (String, SsoStatus) constructor sets it.
   */
  private SsoStatus ssoStatus = null;

  public ServerDeniedException() {
    super();
  }

  public ServerDeniedException(String message)
  {
    super(message);
  }

  public ServerDeniedException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }

  public ServerDeniedException(Throwable rootCause)
  {
    super(rootCause);
  }

  public ServerDeniedException(String message, SsoStatus ssoStatus) {
    super(message);
    this.ssoStatus = ssoStatus;
  }

  public SsoStatus getSsoStatus() {
    return this.ssoStatus;
  }
}

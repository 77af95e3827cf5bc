/*
 * Verification exception for tickets that cannot be read, such as empty text, unparsable JSON,
 * missing attributes or the wrong ticket kind. On the URL path it leads to the login page.
 */
package com.telrara.ias.sso.filter;

public class SsoTicketFormatException extends TicketVerifyException
{
  private static final long serialVersionUID = 3836010278987662519L;

  public SsoTicketFormatException()
  {
    super();
  }

  public SsoTicketFormatException(String message)
  {
    super(message);
  }

  public SsoTicketFormatException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }

  public SsoTicketFormatException(Throwable rootCause)
  {
    super(rootCause);
  }
}

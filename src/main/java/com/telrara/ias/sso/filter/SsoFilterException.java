/*
 * Web filter exception for SSO ticket handling. On the cookie path the filter logs it and tries
 * the URL ticket; on the URL path it redirects to login.
 */
package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.WebFilterException;

public class SsoFilterException extends WebFilterException
{
  /**
   * Standard serialization version field; each constructor passes its arguments straight to
   * WebFilterException.
   */
  private static final long serialVersionUID = 8786374673632024738L;

  public SsoFilterException()
  {
    super();
  }

  public SsoFilterException(String message)
  {
    super(message);
  }

  public SsoFilterException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }

  public SsoFilterException(Throwable rootCause)
  {
    super(rootCause);
  }

}

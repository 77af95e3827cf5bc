/*
 * Web filter exception the filter reports as an SSO server crash. On the URL-ticket path it leads
 * to the error page with status code 9999.
 */
package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.WebFilterException;

public class ServerCrashException extends WebFilterException
{
  /**
   * Standard serialization version field; the four constructors only pass their arguments to
   * WebFilterException.
   */
  private static final long serialVersionUID = 1661181802065344592L;

  public ServerCrashException()
  {
    super();
  }

  public ServerCrashException(String message) {
    super(message);
  }

  public ServerCrashException(String message, Throwable rootCause) {
    super(message, rootCause);
  }

  public ServerCrashException(Throwable rootCause) {
    super(rootCause);
  }
}

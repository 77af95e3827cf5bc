/*
 * Checks an SsoTicket against the request and response. It returns normally for an accepted ticket
 * and signals rejection by exception, which the filter maps to a redirect. A flag controls whether
 * expired tickets are ignored.
 */
package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.WebFilterException;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface TicketVerifier
{
  boolean isIgnoreExpiredTicket();

  void setIgnoreExpiredTicket(boolean ignoreExpiredTicket);

  void verify(SsoTicket ssoTicket, ServletRequest servletRequest, ServletResponse servletResponse)
    throws TicketVerifyException, SsoTicketFormatException, WebFilterException, IOException;
}

/*
 * Moves SSO tickets between the request and cookies. A ticket can be read from the cookie or the
 * URL, stored in a cookie, and removed from it. The four ticket methods declare
 * WebFilterException, and an HTTP string executor is set through a setter.
 */
package com.telrara.ias.sso.filter;

import com.telrara.web.http.StringHttpExecutor;
import com.telrara.web.servlet.filter.WebFilterException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface TicketHooker
{
  void setStringHttpExecutor(StringHttpExecutor stringHttpExecutor);

  SsoTicket getTicketFromCookie(ServletRequest servletRequest)
    throws WebFilterException;

  SsoTicket getTicketFromUrl(ServletRequest servletRequest)
    throws WebFilterException;

  void removeTicketFromCokie(ServletRequest servletRequest, ServletResponse servletResponse)
    throws WebFilterException;

  void storeTicketInCookie(ServletResponse servletResponse, SsoTicket ssoTicket, ServletRequest servletRequest)
    throws WebFilterException;
}

package com.telrara.ias.sso.filter;

import com.telrara.web.http.StringHttpExecutor;
import com.telrara.web.servlet.filter.WebFilterException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Reads, stores and removes the SSO ticket in the cookie, and reads it from the URL.
 */
public abstract interface TicketHooker
{
  public abstract void setStringHttpExecutor(StringHttpExecutor paramStringHttpExecutor);

  /**
   * An SsoFilterException or TicketVerifyException here makes the filter try the URL ticket
   * instead.
   */
  public abstract SsoTicket getTicketFromCookie(ServletRequest paramServletRequest)
    throws WebFilterException;

  public abstract SsoTicket getTicketFromUrl(ServletRequest paramServletRequest)
    throws WebFilterException;

  /**
   * Called on logout and when the server denies the cookie ticket.
   */
  public abstract void removeTicketFromCokie(ServletRequest paramServletRequest, ServletResponse paramServletResponse)
    throws WebFilterException;

  /**
   * Called only after the URL ticket has been verified; a reload follows.
   */
  public abstract void storeTicketInCookie(ServletResponse paramServletResponse, SsoTicket paramSsoTicket, ServletRequest paramServletRequest)
    throws WebFilterException;
}

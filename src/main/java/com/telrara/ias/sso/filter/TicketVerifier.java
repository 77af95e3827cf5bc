package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.WebFilterException;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Accepts a ticket by returning normally and rejects it by throwing.
 */
public abstract interface TicketVerifier
{
  public abstract boolean isIgnoreExpiredTicket();

  public abstract void setIgnoreExpiredTicket(boolean paramBoolean);

  /**
   * The filter maps each exception type to a different page, so which one is thrown decides where
   * the user lands.
   */
  public abstract void verify(SsoTicket paramSsoTicket, ServletRequest paramServletRequest, ServletResponse paramServletResponse)
    throws TicketVerifyException, SsoTicketFormatException, WebFilterException, IOException;
}

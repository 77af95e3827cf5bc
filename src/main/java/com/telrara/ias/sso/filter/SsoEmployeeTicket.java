package com.telrara.ias.sso.filter;

/**
 * Login ticket whose LoginType has bit 1 set, per TicketUtils.isSsoEmployeeTicket.
 */
public abstract interface SsoEmployeeTicket extends SsoLoginTicket
{
  public abstract String getEmployeeId();

  public abstract void setEmployeeId(String paramString);

  public abstract String getUserId();

  public abstract void setUserId(String paramString);
}

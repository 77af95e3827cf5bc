package com.telrara.ias.sso.filter;

/**
 * Login ticket whose LoginType has bit 2 set, per TicketUtils.isSsoPartnerTicket.
 */
public abstract interface SsoPartnerTicket extends SsoLoginTicket
{
  public abstract String getUserId();

  public abstract void setUserId(String userId);
}

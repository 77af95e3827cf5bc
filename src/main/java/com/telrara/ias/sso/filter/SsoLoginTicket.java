package com.telrara.ias.sso.filter;

/**
 * Ticket for a logged-in user; LoginType is read as bit flags.
 */
public abstract interface SsoLoginTicket extends SsoTicket
{
  public abstract int getLoginType();

  public abstract void setLoginType(int paramInt);

  public abstract long getExpiredTime();

  public abstract void setExpiredTime(long paramLong);

  public abstract String getIpAddress();

  public abstract void setIpAddress(String paramString);
}

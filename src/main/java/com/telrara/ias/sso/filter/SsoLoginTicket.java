/*
 * Ticket carrying a login-type bit mask, an expiry time and an IP address.
 */
package com.telrara.ias.sso.filter;

public interface SsoLoginTicket extends SsoTicket
{
  int getLoginType();

  void setLoginType(int loginType);

  long getExpiredTime();

  void setExpiredTime(long expiredTime);

  String getIpAddress();

  void setIpAddress(String ipAddress);
}

package com.telrara.ias.sso.filter;

/**
 * Status ticket; its code and message become ErrorCode and ErrorMsg on the SSO error page.
 */
public abstract interface SsoStatus extends SsoTicket
{
  public abstract int getStatusCode();

  public abstract void setStatusCode(int paramInt);

  public abstract String getStatusMessage();

  public abstract void setStatusMessage(String paramString);
}

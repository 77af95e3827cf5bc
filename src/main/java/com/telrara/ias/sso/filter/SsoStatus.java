/*
 * Ticket form holding a status code and a message, used for error pages.
 */
package com.telrara.ias.sso.filter;

public interface SsoStatus extends SsoTicket
{
  int getStatusCode();

  void setStatusCode(int statusCode);

  String getStatusMessage();

  void setStatusMessage(String statusMessage);
}

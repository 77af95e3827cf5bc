/*
 * Login ticket that also carries a user id.
 */
package com.telrara.ias.sso.filter;

public interface SsoPartnerTicket extends SsoLoginTicket
{
  String getUserId();

  void setUserId(String userId);
}

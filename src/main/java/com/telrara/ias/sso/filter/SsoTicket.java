/*
 * Attribute-holding ticket with a flag that marks it as a status ticket.
 */
package com.telrara.ias.sso.filter;

import com.telrara.base.model.AttributeDataUnit;

public interface SsoTicket extends AttributeDataUnit
{
  boolean isStatusTicket();

  void setStatusTicket(boolean isStatusTicket);
}

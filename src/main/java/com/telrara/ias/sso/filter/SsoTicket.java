package com.telrara.ias.sso.filter;

import com.telrara.base.model.AttributeDataUnit;

public abstract interface SsoTicket extends AttributeDataUnit
{
  /**
   * True marks a status ticket; TicketUtils rejects such tickets where a login ticket is expected.
   */
  public abstract boolean isStatusTicket();

  public abstract void setStatusTicket(boolean paramBoolean);
}

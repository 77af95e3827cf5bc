/*
 * Login ticket that also carries an employee id and a user id.
 */
package com.telrara.ias.sso.filter;

public interface SsoEmployeeTicket extends SsoLoginTicket
{
  String getEmployeeId();

  void setEmployeeId(String employeeId);

  String getUserId();

  void setUserId(String userId);
}

/*
 * Specialises a parsed login ticket into an employee ticket that also holds the EmpId and UserId
 * attributes as fields. parse has TicketUtils check the login type and builds the new ticket with
 * ObjectCopier from the login ticket's getters. It then copies the attributes and reads the two
 * ids from them.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.commons.utils.ObjectCopier;
import com.telrara.ias.sso.filter.SsoEmployeeTicket;
import com.telrara.ias.sso.filter.SsoLoginTicket;
import com.telrara.ias.sso.filter.SsoTicketFormatException;
import com.telrara.ias.sso.filter.TicketUtils;

import java.lang.reflect.InvocationTargetException;

public class BaseSsoEmployeeTicket extends BaseSsoLoginTicket implements SsoEmployeeTicket {
	private String employeeId = null;
	private String userId = null;

	@Override
	public String getEmployeeId() {
		return employeeId;
	}

	@Override
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public static SsoEmployeeTicket parse(SsoLoginTicket ssoLoginTicket) throws SsoTicketFormatException {
		// The parameter is already typed SsoLoginTicket, so this is false only for null, which is
		// handed to BaseSsoLoginTicket.parse and its TicketUtils.verifyEmpty check.
		if (!(ssoLoginTicket instanceof SsoLoginTicket)) {
			ssoLoginTicket = BaseSsoLoginTicket.parse(ssoLoginTicket);
		}

		if (!TicketUtils.isSsoEmployeeTicket(ssoLoginTicket)) {
			int loginType = ssoLoginTicket.getLoginType();
			throw new SsoTicketFormatException("not an employee ticket|loginType=" + loginType);
		}

		// Each of the listed reflection failures is rewrapped as SsoTicketFormatException, so
		// callers handle a single exception type.
		final ObjectCopier<SsoLoginTicket, BaseSsoEmployeeTicket> copier = new ObjectCopier<SsoLoginTicket, BaseSsoEmployeeTicket>();
		SsoEmployeeTicket ssoEmployeeTicket = null;
		try {
			ssoEmployeeTicket = copier.copyGetterToSetter(ssoLoginTicket, BaseSsoEmployeeTicket.class);
		} catch (InstantiationException e) {
			throw new SsoTicketFormatException(e);
		} catch (IllegalAccessException e) {
			throw new SsoTicketFormatException(e);
		} catch (IllegalArgumentException e) {
			throw new SsoTicketFormatException(e);
		} catch (InvocationTargetException e) {
			throw new SsoTicketFormatException(e);
		} catch (SecurityException e) {
			throw new SsoTicketFormatException(e);
		}

		// Attributes are added after the copy so that the two id lookups below read them from the
		// new ticket.
		ssoEmployeeTicket.putAllAttributes(ssoLoginTicket.getAttributes());

		String employeeId = TicketUtils.getAttribute(ssoEmployeeTicket.getAttributes(), "EmpId");
		ssoEmployeeTicket.setEmployeeId(employeeId);

		String userId = TicketUtils.getAttribute(ssoEmployeeTicket.getAttributes(), "UserId");
		ssoEmployeeTicket.setUserId(userId);

		return ssoEmployeeTicket;
	}

	@Override
	public String toString() {
		return "BaseSsoEmployeeTicket [employeeId=" + employeeId + ", userId=" + userId + ", getLoginType()=" + getLoginType() + ", getAttributes()=" + getAttributes() + ", isStatus()=" + isStatusTicket() + "]";
	}

}

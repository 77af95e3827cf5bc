/*
 * Specialises a parsed login ticket into a partner ticket that holds the UserId attribute as a
 * field. parse follows the employee variant: TicketUtils must classify the login type as partner,
 * and ObjectCopier builds a BaseSsoPartnerTicket from the login ticket's getters. The attributes
 * are then copied across so that userId can be read from them.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.commons.utils.ObjectCopier;
import com.telrara.ias.sso.filter.SsoLoginTicket;
import com.telrara.ias.sso.filter.SsoPartnerTicket;
import com.telrara.ias.sso.filter.SsoTicketFormatException;
import com.telrara.ias.sso.filter.TicketUtils;

import java.lang.reflect.InvocationTargetException;

public class BaseSsoPartnerTicket extends BaseSsoLoginTicket implements SsoPartnerTicket {
	private String userId = null;

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public static SsoPartnerTicket parse(SsoLoginTicket ssoLoginTicket) throws SsoTicketFormatException {
		// Given the parameter type, this is true only for null, which is passed on to
		// BaseSsoLoginTicket.parse for its empty check.
		if (!(ssoLoginTicket instanceof SsoLoginTicket)) {
			ssoLoginTicket = BaseSsoLoginTicket.parse(ssoLoginTicket);
		}

		if (!TicketUtils.isSsoPartnerTicket(ssoLoginTicket)) {
			int loginType = ssoLoginTicket.getLoginType();
			// The message includes the rejected loginType to show which kind of ticket arrived.
			throw new SsoTicketFormatException("not an partner ticket|loginType=" + loginType);
		}

		final ObjectCopier<SsoLoginTicket, BaseSsoPartnerTicket> copier = new ObjectCopier<SsoLoginTicket, BaseSsoPartnerTicket>();
		SsoPartnerTicket ssoPartnerTicket = null;
		try {
			// Any reflection failure from the copier surfaces as SsoTicketFormatException wrapping
			// the original.
			ssoPartnerTicket = copier.copyGetterToSetter(ssoLoginTicket, BaseSsoPartnerTicket.class);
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

		ssoPartnerTicket.putAllAttributes(ssoLoginTicket.getAttributes());

		String userId = TicketUtils.getAttribute(ssoPartnerTicket.getAttributes(), "UserId");
		ssoPartnerTicket.setUserId(userId);

		return ssoPartnerTicket;
	}

	@Override
	public String toString() {
		return "BaseSsoPartnerTicket [userId=" + userId + ", getLoginType()=" + getLoginType() + ", getAttributes()=" + getAttributes() + ", isStatus()=" + isStatusTicket() + "]";
	}

}

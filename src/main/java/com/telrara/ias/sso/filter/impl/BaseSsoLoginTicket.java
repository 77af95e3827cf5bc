/*
 * Holds a login ticket: its attributes plus a login type, expiry time and IP address. parse
 * accepts a generic SsoTicket only after TicketUtils confirms it is non-empty and not a status
 * ticket. It then marks the result as a non-status ticket, adds the source's attributes and asks
 * TicketUtils for the login type.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.commons.utils.CollectionInxUtils;
import com.telrara.ias.sso.filter.SsoLoginTicket;
import com.telrara.ias.sso.filter.SsoTicket;
import com.telrara.ias.sso.filter.SsoTicketFormatException;
import com.telrara.ias.sso.filter.TicketUtils;

import java.util.Map;

public class BaseSsoLoginTicket extends BaseSsoTicket implements SsoLoginTicket {
	/**
	 * -1 marks each numeric field as unset; parse sets only loginType, so expiredTime stays -1 and
	 * ipAddress stays null unless a setter is called.
	 */
	private int loginType = -1;
	private long expiredTime = -1;
	private String ipAddress = null;

	@Override
	public int getLoginType() {
		return loginType;
	}

	@Override
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	@Override
	public long getExpiredTime() {
		return expiredTime;
	}

	@Override
	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	@Override
	public String getIpAddress() {
		return ipAddress;
	}

	@Override
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public static SsoLoginTicket parse(SsoTicket ssoTicket) throws SsoTicketFormatException {
		TicketUtils.verifyEmpty(ssoTicket);
		TicketUtils.verifyNotStatus(ssoTicket);

		SsoLoginTicket ssoLoginTicket = new BaseSsoLoginTicket();
		ssoLoginTicket.setStatusTicket(false);

		Map<String, Object> originalAttributes = CollectionInxUtils.cloneMap(ssoTicket.getAttributes());
		ssoLoginTicket.putAllAttributes(originalAttributes);

		int loginType = TicketUtils.getLoginType(ssoTicket);
		ssoLoginTicket.setLoginType(loginType);

		return ssoLoginTicket;
	}

	@Override
	public String toString() {
		return "BaseSsoLoginTicket [loginType=" + loginType + ", expiredTime=" + expiredTime + ", getAttributes()=" + getAttributes() + ", isStatusTicket()=" + isStatusTicket() + "]";
	}

}

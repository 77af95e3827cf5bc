/*
 * Represents a status ticket, one that reports a code and message rather than a login. parse
 * accepts only tickets that TicketUtils marks as status tickets, copies their attributes, and
 * turns ErrorCode and ErrorMsg into the status code and message.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.commons.utils.CollectionInxUtils;
import com.telrara.ias.sso.filter.SsoStatus;
import com.telrara.ias.sso.filter.SsoTicket;
import com.telrara.ias.sso.filter.SsoTicketFormatException;
import com.telrara.ias.sso.filter.TicketUtils;

import java.util.Map;

public class BaseSsoStatus extends BaseSsoTicket implements SsoStatus {
	private int statusCode;
	/**
	 * Backs getStatusMessage and setStatusMessage despite its name.
	 */
	private String errorMessage;

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String getStatusMessage() {
		return errorMessage;
	}

	@Override
	public void setStatusMessage(String statusMessage) {
		this.errorMessage = statusMessage;
	}

	public static SsoStatus parse(SsoTicket ssoTicket) throws SsoTicketFormatException {
		TicketUtils.verifyEmpty(ssoTicket);

		TicketUtils.verifyIsStatus(ssoTicket);

		SsoStatus ssoStatus = new BaseSsoStatus();
		// The flag is set here rather than taken from the source ticket.
		ssoStatus.setStatusTicket(true);

		Map<String, Object> originalAttributes = CollectionInxUtils.cloneMap(ssoTicket.getAttributes());
		ssoStatus.putAllAttributes(originalAttributes);

		// the ErrorCode attribute must hold an integer
		String errorCodeStr = TicketUtils.getAttribute(originalAttributes, "ErrorCode");
		try {
			// Integer.parseInt also rejects null, blanks and surrounding spaces: "404" gives 404
			// but " 404" throws, and the rethrown exception drops the cause and names only the
			// attribute.
			int errorCode = Integer.parseInt(errorCodeStr);
			ssoStatus.setStatusCode(errorCode);
		} catch (NumberFormatException e) {
			throw new SsoTicketFormatException("not an integer value|attributeName=ErrorCode");
		}

		String errorMessage = TicketUtils.getAttribute(originalAttributes, "ErrorMsg");
		ssoStatus.setStatusMessage(errorMessage);

		return ssoStatus;
	}

	@Override
	public String toString() {
		return "BaseSsoErrorTicket [errorCode=" + statusCode + ", errorMessage=" + errorMessage + ", getAttributes()=" + getAttributes() + ", isErrorTicket()=" + isStatusTicket() + "]";
	}

}

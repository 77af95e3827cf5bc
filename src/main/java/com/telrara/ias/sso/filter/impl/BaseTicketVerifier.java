/*
 * Decides whether a ticket may be accepted, and throws rather than returning a result. verify
 * rejects a null ticket and turns a status ticket into a ServerDeniedException that carries its
 * SsoStatus. It then checks the login ticket's expiry and requires the ticket to convert as an
 * employee ticket or, failing that, as a partner ticket. ignoreExpiredTicket lets expired tickets
 * pass with only warnings logged.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.base.Lifecycleable;
import com.telrara.commons.utils.DateInxUtils;
import com.telrara.commons.utils.LogTemplate;
import com.telrara.ias.sso.filter.ServerDeniedException;
import com.telrara.ias.sso.filter.SsoLoginTicket;
import com.telrara.ias.sso.filter.SsoStatus;
import com.telrara.ias.sso.filter.SsoTicket;
import com.telrara.ias.sso.filter.SsoTicketFormatException;
import com.telrara.ias.sso.filter.TicketUtils;
import com.telrara.ias.sso.filter.TicketVerifier;
import com.telrara.ias.sso.filter.TicketVerifyException;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseTicketVerifier implements TicketVerifier, Lifecycleable {

	private static Log logger = LogFactory.getLog(BaseTicketVerifier.class);
	private void loggerD(String logMsg) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, null));
	}

	private void loggerD(String logMsg,String attributes, ServletRequest servletRequest) {
		logger.debug(LogTemplate.servlet(this.hashCode(), logMsg,
				attributes, servletRequest));
	}
	private void loggerW(String logMsg,String attributes, ServletRequest servletRequest) {
		logger.warn(LogTemplate.servlet(this.hashCode(), logMsg,
				attributes, servletRequest));
	}
	
	@Override
	public void init() throws Exception {
		loggerD("init");
	}
	
	@Override
	public void destroy() throws Exception {
		loggerD("destroy");
	}
	
	
	private boolean ignoreExpiredTicket = false;

	@Override
	public boolean isIgnoreExpiredTicket() {
		return this.ignoreExpiredTicket;
	}

	@Override
	public void setIgnoreExpiredTicket(boolean ignoreExpiredTicket) {
		this.ignoreExpiredTicket = ignoreExpiredTicket;
	}

	@Override
	public void verify(SsoTicket ssoTicket,ServletRequest servletRequest,ServletResponse servletResponse)
			throws TicketVerifyException,IOException {
		if (ssoTicket == null) {
			throw new TicketVerifyException("empty iasSsoTicket|iasSsoTicket="
					+ ssoTicket);
		}
		loggerD("verify ticket",
				"ssoTicket="+ssoTicket, servletRequest);
		// Tickets flagged as status, as BaseSsoTicket.parse does for an ErrorCode key, are
		// rejected before any login field is read.
		if (ssoTicket.isStatusTicket()) {
			SsoStatus ssoStatus = TicketUtils.convertErrorTicket(ssoTicket);
			String statusMessage = ssoStatus.getStatusMessage();
			loggerD("verify status",
					"ssoStatus="+ssoStatus, servletRequest);
			throw new ServerDeniedException(statusMessage,ssoStatus);
		}
		
		SsoLoginTicket ssoLoginTicket = TicketUtils
				.convertLoginTicket(ssoTicket);
		verifyLoginTicket(ssoLoginTicket,servletRequest,servletResponse);

		// The converted tickets are not kept; the conversions act only as shape checks, and the
		// partner check is tried only after the employee check fails.
		try {
			TicketUtils.convertEmployeeTicket(ssoLoginTicket);
		} catch (SsoTicketFormatException e) {
			try {
				TicketUtils.convertPartnerTicket(ssoLoginTicket);
			} catch (SsoTicketFormatException e1) {
				throw new SsoTicketFormatException(
						"Failed to verify ssoTicket as an employeeTicket or a partnerTicket |ssoTicket="
								+ ssoTicket);
			}
		}
	}

	private void verifyLoginTicket(SsoLoginTicket ssoLoginTicket,ServletRequest servletRequest,ServletResponse servletResponse) throws TicketVerifyException {
		loggerD("verify sso login ticket",
				"ssoLoginTicket="+ssoLoginTicket, servletRequest);
		verifyExpiredTicket(ssoLoginTicket,servletRequest);
	}
	
	private void verifyExpiredTicket(SsoLoginTicket ssoLoginTicket,ServletRequest servletRequest)throws ServerDeniedException {
		// Equal times count as expired. With an expiry of 1000 ms and a current time of 1000 ms,
		// the test 1000 > 1000 is false, so the ticket goes on to the expired path.
		long ticketExpireTime =DateInxUtils.getTimeFromEpoch(ssoLoginTicket.getExpiredTime());
		long currentTime=System.currentTimeMillis();
		if (ticketExpireTime > currentTime) {// valid ticket
			return;
		}
		
		String logMsgPart="ticketExpireTime="+ticketExpireTime+"|currentTime="+currentTime+"|ssoLoginTicket="+ssoLoginTicket;
		loggerW("sso ticket expired",
				logMsgPart, servletRequest);
		// With the flag set, the expiry is logged twice as a warning and the ticket is then
		// accepted.
		if (this.ignoreExpiredTicket) {
			loggerW("ignore sso ticket expired",
					"ignoreExpiredTicket="+this.ignoreExpiredTicket+"|"+logMsgPart, servletRequest);
			return;
		}
		// The exception message holds the raw millisecond values and the ticket for logs, while
		// the SsoStatus message shows the formatted expiry time. The status is flagged as a status
		// ticket with code 9004.
		String statusMessage="Sso cookie expired|"+logMsgPart;
		String ticketExpireTimeText=DateInxUtils.format(ticketExpireTime);
		String userErrorMessage="Sso ticket expired. Ticket are available before "+ticketExpireTimeText;
		SsoStatus ssoStatus=new BaseSsoStatus();
		ssoStatus.setStatusTicket(true);
		ssoStatus.setStatusCode(9004);
		ssoStatus.setStatusMessage(userErrorMessage);
		throw new ServerDeniedException(statusMessage,ssoStatus);
	}

}

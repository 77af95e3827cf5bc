/*
 * Moves SSO tickets between the servlet layer and storage. It reads and writes a signed JSON
 * ticket in the ticket cookie, and it fetches a fresh ticket from the SSO server when the request
 * carries a CertificateKey parameter. Writing appends "|" and an HMAC-SHA256 signature of the
 * JSON; reading recomputes that signature and checks it before parsing, so the writer and the
 * reader must share ticketSignKey. The cookie path is cookieStorePath when set, else the request's
 * context path. The URL path needs haPageManager and stringHttpExecutor to be set beforehand.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.base.Lifecycleable;
import com.telrara.commons.utils.JsonInxUtils;
import com.telrara.commons.utils.LogTemplate;
import com.telrara.commons.utils.ServletInxUtils;
import com.telrara.commons.utils.TransformException;
import com.telrara.ias.sso.filter.HaPageManager;
import com.telrara.ias.sso.filter.SsoFilterException;
import com.telrara.ias.sso.filter.SsoTicket;
import com.telrara.ias.sso.filter.TicketHooker;
import com.telrara.ias.sso.filter.TicketUtils;
import com.telrara.ias.sso.filter.TicketVerifierFailedException;
import com.telrara.web.http.HttpException;
import com.telrara.web.http.StringHttpExecutor;
import com.telrara.web.http.impl.apache.UrlInxUtils;
import com.telrara.web.servlet.filter.WebFilterException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

public final class BaseTicketHooker implements TicketHooker,Lifecycleable {
	private static Log logger = LogFactory.getLog(BaseTicketHooker.class);
	private void loggerD(String logMsg) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, null));
	}

	private void loggerD(String logMsg,String attributes, ServletRequest servletRequest) {
		logger.debug(LogTemplate.servlet(this.hashCode(), logMsg,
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
	private StringHttpExecutor stringHttpExecutor;
	private HaPageManager haPageManager;
	private String urlParameterEncoding = "UTF-8";
	private String cookieStorePath;
	// signs the cookie ticket; a random key per start unless the apps that share the cookie set one
	private byte[] ticketSignKey = new SecureRandom().generateSeed(32);
	@Override
	public void setStringHttpExecutor(StringHttpExecutor stringHttpExecutor) {
		this.stringHttpExecutor = stringHttpExecutor;
	}

	public void setHaPageManager(HaPageManager haPageManager) {
		this.haPageManager = haPageManager;
	}

	public void setUrlParameterEncoding(String urlParameterEncoding) {
		this.urlParameterEncoding = urlParameterEncoding;
	}

	public void setCookieStorePath(String cookieStorePath) {
		this.cookieStorePath = cookieStorePath;
	}

	/**
	 * Replaces the random key with the UTF-8 bytes of a shared string; a null argument throws
	 * NullPointerException before anything is assigned.
	 */
	public void setTicketSignKey(String ticketSignKey) {
		this.ticketSignKey = ticketSignKey.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Returns the URL-safe Base64 of the HMAC-SHA256 over the UTF-8 JSON. The 32 digest bytes give
	 * 44 characters ending in one "=", and that alphabet never contains "|", which the cookie
	 * format relies on.
	 */
	private String sign(String jsonSsoTicket) throws SsoFilterException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(this.ticketSignKey, "HmacSHA256"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(jsonSsoTicket.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new SsoFilterException("failed to sign ssoTicket", e);
		}
	}

	/**
	 * Tries the cookie under up to three paths in turn: the configured or context path, then "/",
	 * then no path. It returns null if all three are empty. A value that is found but fails the
	 * signature check or JSON parsing throws SsoFilterException instead.
	 */
	@Override
	public SsoTicket getTicketFromCookie(ServletRequest servletRequest)
			throws WebFilterException {
		String jsonSsoTicket;
		String readPath;
		// An unset or empty cookieStorePath falls back to the context path, the same rule
		// storeTicketInCookie and removeTicketFromCokie use, so reads look where writes went.
		if (StringUtils.isEmpty(this.cookieStorePath)) {
			String contextPath = ((HttpServletRequest) servletRequest)
					.getContextPath();
			jsonSsoTicket = ServletInxUtils.getCookieValue(servletRequest,
					"com.telrara.ias.sso.ticket", contextPath);
			readPath=contextPath;
		} else {
			jsonSsoTicket = ServletInxUtils.getCookieValue(servletRequest,
					"com.telrara.ias.sso.ticket", this.cookieStorePath);
			readPath=this.cookieStorePath;
		}
		
		loggerD("read ssoTicket from cookie",
				"jsonSsoTicket="+jsonSsoTicket+"|cookieStorePath="+readPath, servletRequest);
		//retry using root path
		if(StringUtils.isEmpty(jsonSsoTicket)){
			loggerD("Failed to read ssoTicket from cookie, set cook path to / and reload again.",
					"jsonSsoTicket="+jsonSsoTicket+"|cookieStorePath="+readPath, servletRequest);
			jsonSsoTicket = ServletInxUtils.getCookieValue(servletRequest,
					"com.telrara.ias.sso.ticket", "/");
		}
		
		//retry using null path
		if(StringUtils.isEmpty(jsonSsoTicket)){
			loggerD("Failed to read ssoTicket from cookie, set cook path to <null> and reload again.",
					"jsonSsoTicket="+jsonSsoTicket+"|cookieStorePath="+readPath, servletRequest);
			jsonSsoTicket = ServletInxUtils.getCookieValue(servletRequest,
					"com.telrara.ias.sso.ticket");
		}

		if(StringUtils.isEmpty(jsonSsoTicket)){
			loggerD("Failed to read ssoTicket from cookie.",
					"jsonSsoTicket="+jsonSsoTicket+"|cookieStorePath=/"
					, servletRequest);
			return null;
		}

		// the cookie holds the json ticket, "|" and its signature
		int signIndex = jsonSsoTicket.lastIndexOf('|');
		// Splitting at the last "|" keeps any "|" inside the JSON on the ticket side. The
		// recomputed signature is compared with MessageDigest.isEqual, whose time does not depend
		// on where the bytes differ. A value without "|", or one signed with a different key,
		// fails here.
		if (signIndex < 0 || !MessageDigest.isEqual(sign(jsonSsoTicket.substring(0, signIndex)).getBytes(StandardCharsets.UTF_8),
				jsonSsoTicket.substring(signIndex + 1).getBytes(StandardCharsets.UTF_8))) {
			throw new SsoFilterException("Failed to verify the signature of ssoTicket from cookie|jsonSsoTicket=" + jsonSsoTicket);
		}
		// Only the JSON part before the separator is parsed into a BaseSsoTicket.
		jsonSsoTicket = jsonSsoTicket.substring(0, signIndex);
		try {
			return JsonInxUtils.readAsObject(jsonSsoTicket,
					BaseSsoTicket.class);
		} catch (TransformException e) {
			throw new SsoFilterException(
					"Failed to read ssoTicket from cookie|jsonSsoTicket="
							+ jsonSsoTicket, e);
		}
	}

	/**
	 * Exchanges the CertificateKey request parameter for a ticket by calling haPageManager's
	 * "verifyTicket" URL with the key as a "ticket" parameter; a key abc becomes <verifyTicket
	 * url>?ticket=abc. The JSON reply is parsed with TicketUtils.parseFromJson. A missing key
	 * throws SsoFilterException, and a failed HTTP call throws TicketVerifierFailedException.
	 */
	@Override
	public SsoTicket getTicketFromUrl(ServletRequest servletRequest)
			throws WebFilterException {
		loggerD("read ssoTicket from url",
				"parameterName=CertificateKey", servletRequest);
		Object certificateKeyValue = ServletInxUtils.getParameter(
				servletRequest, "CertificateKey");
		if (StringUtils.isEmpty(certificateKeyValue)) {
			throw new SsoFilterException(
					"failed to read ssoTicket from url|parameter=CertificateKey");
		}
		String certificateKey = String.valueOf(certificateKeyValue);

		if (StringUtils.isEmpty(certificateKey)) {
			throw new SsoFilterException(
					"failed to read ssoTicket from url|parameter=CertificateKey"
							+ "|urlParameterEncoding=" + this.urlParameterEncoding);
		}
		String url = this.haPageManager
				.getHaUrl("verifyTicket");

		loggerD("decript certificateKey", "certificateKey="+certificateKey
				+"|url="+url, servletRequest);
		Map<String,String> parameters=new LinkedHashMap<String,String>();
		parameters.put("ticket", certificateKey);
		// The LinkedHashMap keeps parameter order, and urlParameterEncoding, UTF-8 unless set, is
		// the charset handed to the encoder.
		String urlParameters=UrlInxUtils.encode(parameters,this.urlParameterEncoding);
		url=url+"?"+urlParameters;
		String jsonTicket;
		// Records a call failure so the finally block can tell whether a close error should be
		// thrown or dropped.
		TicketVerifierFailedException failure = null;
		try {
			jsonTicket = this.stringHttpExecutor.execute(url);
		} catch (HttpException e) {
			throw failure = new TicketVerifierFailedException(
					"failed to decript certificateKey: sso server failed|url="
							+ url + "|certificateKey=" + certificateKey+"|error="+e.getMessage(),
					e);
		}finally {
			try {
				// The executor is closed after each call, whether or not the call succeeded.
				this.stringHttpExecutor.close();
			} catch (HttpException e) {
				// a failed call stays the error reported
				if (failure == null) {
					throw new TicketVerifierFailedException("failed to decript certificateKey: can not close http connection|error="
							+ e.getMessage(), e);
				}
			}
		}
		// Reached only when the call succeeded, so jsonTicket is always assigned here.
		SsoTicket ssoTicket = TicketUtils.parseFromJson(jsonTicket);
		loggerD("success decript certificateKey", "certificateKey="+certificateKey
				+"|url="+url, servletRequest);

		return ssoTicket;
	}

	/**
	 * Clears the cookie once without a path and once under the same path rule the store uses,
	 * since a cookie set under a path is removed only by a matching path.
	 */
	@Override
	public void removeTicketFromCokie(ServletRequest servletRequest,
			ServletResponse servletResponse) throws WebFilterException {
		loggerD("remove cookie",
				"name=com.telrara.ias.sso.ticket", servletRequest);
		ServletInxUtils
				.removeCookie(servletResponse, "com.telrara.ias.sso.ticket");
		if (StringUtils.isEmpty(this.cookieStorePath)) {
			String contextPath = ((HttpServletRequest) servletRequest)
					.getContextPath();
			
			loggerD("remove cookie",
					"name=com.telrara.ias.sso.ticket|path="+contextPath, servletRequest);
			ServletInxUtils.removeCookie(
					servletResponse,
					"com.telrara.ias.sso.ticket",
					contextPath);
		} else {
			loggerD("remove cookie",
					"name=com.telrara.ias.sso.ticket|path="+this.cookieStorePath, servletRequest);
			ServletInxUtils.removeCookie(
					servletResponse,
					"com.telrara.ias.sso.ticket",
					this.cookieStorePath);
		}
	}

	/**
	 * Serialises the ticket to JSON, appends "|" and its signature, and sets the cookie under
	 * cookieStorePath or the context path. A serialisation failure throws SsoFilterException
	 * before any cookie is written.
	 */
	@Override
	public void storeTicketInCookie(ServletResponse servletResponse,
			SsoTicket ssoTicket,ServletRequest servletRequest) throws WebFilterException {
		loggerD("store ssoTicket to cookie",
				"ssoTicket="+ssoTicket, servletRequest);
		String jsonSsoTicket;
		try {
			jsonSsoTicket = JsonInxUtils.writeAsString(ssoTicket);
		} catch (TransformException e) {
			throw new SsoFilterException(
					"failed to convert ssoTicket as json sting |ssoTicket="
							+ ssoTicket, e);
		}
		// The json|signature format written here is the one getTicketFromCookie splits at the last
		// "|".
		jsonSsoTicket = jsonSsoTicket + "|" + sign(jsonSsoTicket);

		if (StringUtils.isEmpty(this.cookieStorePath)) {
			String contextPath = ((HttpServletRequest) servletRequest)
					.getContextPath();
			ServletInxUtils.setCookieValue(servletResponse,
					"com.telrara.ias.sso.ticket", jsonSsoTicket,
					contextPath, true);

		} else {
			ServletInxUtils.setCookieValue(servletResponse,
					"com.telrara.ias.sso.ticket", jsonSsoTicket, this.cookieStorePath,
					true);
		}
		
	}

}

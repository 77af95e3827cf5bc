/*
 * Turns a named page into a redirect result. go resolves the name through the HaPageManager's
 * probing lookup. sendRedirect then appends any parameters as a query string and wraps the URL in
 * a ReturnModel of type _type_redirect, without writing to the response. init must run after
 * setHaPageManager, because it checks that the manager's plain URL map is non-empty and defines
 * ssoLogin.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.commons.utils.LogTemplate;
import com.telrara.ias.sso.filter.HaPageManager;
import com.telrara.ias.sso.filter.PageDispatcher;
import com.telrara.web.http.impl.apache.UrlInxUtils;
import com.telrara.web.servlet.filter.ReturnModel;
import com.telrara.web.servlet.filter.WebFilterException;
import com.telrara.web.servlet.filter.impl.BaseReturnModel;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BasePageDispatcher implements PageDispatcher {
	private static Log logger = LogFactory.getLog(BasePageDispatcher.class);

	private HaPageManager haPageManager;
	private void loggerD(String logMsg) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, null));
	}

	private void loggerD(String logMsg, String attributes, ServletRequest servletRequest) {
		logger.debug(LogTemplate.servlet(this.hashCode(), logMsg, attributes, servletRequest));
	}

	public void init() throws Exception {
		loggerD("init");
		verifyUrlDestination();
	}

	public void destroy() throws Exception {
		loggerD("destroy");
	}

	/**
	 * Charset for encoding query parameters in sendRedirect; it defaults to UTF-8 and may be
	 * replaced through the setter.
	 */
	private String urlParameterEncoding = "UTF-8";

	@Override
	public HaPageManager getHaPageManager() {
		return haPageManager;
	}

	@Override
	public void setHaPageManager(HaPageManager haPageManager) {
		this.haPageManager = haPageManager;
	}

	@Override
	public void setUrlParameterEncoding(String urlParameterEncoding) {
		this.urlParameterEncoding = urlParameterEncoding;
	}

	@Override
	public String getUrlParameterEncoding() {
		return urlParameterEncoding;
	}

	@Override
	public ReturnModel go(ServletRequest servletRequest, ServletResponse servletResponse, String urlName) throws WebFilterException {
		// Delegates with null parameters, so the resolved URL is used without a query string.
		return go(servletRequest, servletResponse, urlName, null);
	}

	@Override
	public ReturnModel go(ServletRequest servletRequest, ServletResponse servletResponse, String urlName, Map<String, String> parameters) throws WebFilterException {
		// Request and response are checked before any lookup; urlName itself is validated inside
		// getHaUrl, which also throws when no candidate answers.
		if (servletRequest == null) {
			throw new WebFilterException("empty servletRequest");
		}

		if (servletResponse == null) {
			throw new WebFilterException("empty servletResponse");
		}

		String destination = haPageManager.getHaUrl(urlName);

		return sendRedirect(urlName, destination, servletRequest, servletResponse, parameters);
	}

	@Override
	public ReturnModel sendRedirect(String urlName, String redirectUrl, ServletRequest servletRequest, ServletResponse servletResponse, Map<String, String> parameters) {
		// parameters
		if (MapUtils.isNotEmpty(parameters)) {
			// Only a non-empty map adds a query, so {a=1} yields the resolved URL, then "?", then
			// the encoded pairs; null or empty leaves the URL as resolved.
			String strParameters = UrlInxUtils.encode(parameters, urlParameterEncoding);
			redirectUrl += "?" + strParameters;
		}

		// returnModel
		ReturnModel returnModel = new BaseReturnModel();
		returnModel.setType("_type_redirect");
		// The redirect target lives only in this model entry; no response header or status is set
		// here.
		returnModel.put("com.telrara.web.servlet.filter.returnModel.redirectUrl", redirectUrl);

		loggerD("redirect to destination", "urlName=" + urlName + "|redirectUrl=" + redirectUrl + "|returnModel=" + returnModel, servletRequest);

		return returnModel;
	}

	private void verifyUrlDestination() throws WebFilterException {
		// This checks the plain map even though go uses the HA map; with AbstractHaPageManager
		// either setter fills both, so configuring only the HA map still passes.
		Map<String, String> urlDestinations = haPageManager.getUrlDestinations();

		if (MapUtils.isEmpty(urlDestinations)) {
			throw new WebFilterException("empty urlDestinations setting");
		}

		// ssoLogin is the one name that must be present; its value and reachability are not
		// checked here.
		final String[] keys = { "ssoLogin" };

		for (String key : keys) {
			if (!urlDestinations.containsKey(key)) {
				throw new WebFilterException("missing urlDestination|destination=" + key);
			}
		}
	}

}

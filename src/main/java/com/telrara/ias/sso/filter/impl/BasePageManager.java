/*
 * Looks up a configured URL by name in a plain map, with no probing or failover. getUrl rejects an
 * empty name, a name absent from the map and a name mapped to an empty value, each with its own
 * WebFilterException message, so callers never get a blank URL back.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.base.Lifecycleable;
import com.telrara.commons.utils.LogTemplate;
import com.telrara.ias.sso.filter.PageManager;
import com.telrara.web.servlet.filter.WebFilterException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

public class BasePageManager implements PageManager, Lifecycleable {
	private static Log logger = LogFactory.getLog(BasePageManager.class);

	private Map<String, String> urlDestinations;

	private void loggerD(String logMsg) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, null));
	}

	@Override
	public void init() throws Exception {
		loggerD("init");
	}

	@Override
	public void destroy() throws Exception {
		loggerD("destroy");
	}

	@Override
	public Map<String, String> getUrlDestinations() {
		return urlDestinations;
	}

	@Override
	public void setUrlDestinations(Map<String, String> urlDestinations) {
		this.urlDestinations = urlDestinations;
	}

	@Override
	public String getUrl(String urlName) throws WebFilterException {
		if (StringUtils.isEmpty(urlName)) {
			throw new WebFilterException("empty urlName");
		}

		// setUrlDestinations must have been called first; containsKey separates an absent name
		// from one mapped to null or empty.
		if (!urlDestinations.containsKey(urlName)) {
			throw new WebFilterException("missing urlDestination|destination=" + urlName);
		}

		String destination = urlDestinations.get(urlName);
		if (StringUtils.isEmpty(destination)) {
			throw new WebFilterException("empty destination|urlName=" + urlName);
		}

		return destination;
	}

}

/*
 * Resolves a configured name to a reachable URL and keeps two views of the configuration. One view
 * maps each name to a single URL. The other maps each name to ordered candidate URLs, each paired
 * with the name of the HTTP executor used to probe it. Setting either view with a non-empty map
 * rebuilds the other, so whichever setter runs last decides both. getHaUrl tries a name's
 * candidates in map order and returns the first one that verifyHttpResult accepts, while getUrl
 * does no probing and reads only the plain view.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.base.Lifecycleable;
import com.telrara.commons.utils.LogTemplate;
import com.telrara.ias.sso.filter.HaPageManager;
import com.telrara.ias.sso.filter.ServerCrashException;
import com.telrara.web.http.HttpException;
import com.telrara.web.servlet.filter.WebFilterException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public abstract class AbstractHaPageManager implements HaPageManager, Lifecycleable {
	private static Log logger = LogFactory.getLog(AbstractHaPageManager.class);

	private Map<String, String> urlDestinations;
	/**
	 * Keys of each inner map are candidate URLs and values are executor names; the inner map's
	 * iteration order is the probing order.
	 */
	private Map<String, Map<String, String>> haUrlDestinations;

	private void loggerD(String logMsg) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, null));
	}

	private void loggerD(String logMsg, String attributes) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, attributes));
	}

	private void loggerW(String logMsg, String attributes) {
		logger.warn(LogTemplate.framework(this.hashCode(), logMsg, attributes));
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
		syncUrlDestinations(urlDestinations);
	}

	@Override
	public Map<String, Map<String, String>> getHaUrlDestinations() {
		return haUrlDestinations;
	}

	@Override
	public void setHaUrlDestinations(Map<String, Map<String, String>> haUrlDestinations) {
		this.haUrlDestinations = haUrlDestinations;
		syncHaUrlDestinations(haUrlDestinations);
	}

	@Override
	public String getUrl(String urlName) throws WebFilterException {
		if (StringUtils.isEmpty(urlName)) {
			throw new WebFilterException("empty urlName");
		}

		if (!urlDestinations.containsKey(urlName)) {
			throw new WebFilterException("missing urlDestination|destination=" + urlName);
		}

		String destination = urlDestinations.get(urlName);
		if (StringUtils.isEmpty(destination)) {
			throw new WebFilterException("empty destination|urlName=" + urlName);
		}

		return destination;
	}

	@Override
	public String getHaUrl(String urlName) throws WebFilterException {
		if (StringUtils.isEmpty(urlName)) {
			throw new WebFilterException("empty urlName");
		}

		// The HA view must already be set, directly or through setUrlDestinations; a name that is
		// absent and a name with an empty candidate map get the same message.
		if (!haUrlDestinations.containsKey(urlName)) {
			throw new WebFilterException("missing urlDestination|destination=" + urlName);
		}

		Map<String, String> urls = haUrlDestinations.get(urlName);
		if (CollectionUtils.isEmpty(urls)) {
			throw new WebFilterException("missing urlDestination|destination=" + urlName);
		}

		int destinationCount = 0;
		for (String url : urls.keySet()) {
			String httpExecutor = urls.get(url);
			// A missing executor aborts the whole lookup instead of skipping this candidate, so
			// later candidates are not tried.
			if (StringUtils.isEmpty(httpExecutor)) {
				throw new WebFilterException("missing httpExecutor for url|destination=" + urlName);
			}

			String logAttributes = "";
			try {
				// Counted before the empty and probe checks, so the final count covers every
				// candidate examined; three candidates that are empty, answer false and fail to
				// connect give destinationCount=3.
				destinationCount++;
				logAttributes = "urlName=" + urlName + "|destination(" + destinationCount + ")=" + url;
				loggerD("retrieving a url with http connective testing", logAttributes);

				if (StringUtils.isEmpty(url)) {
					loggerW("empty destination", logAttributes);
					continue;
				}

				// False means the service answered but was judged unusable; like an empty URL or
				// an HttpException, it only moves on to the next candidate.
				boolean verify = verifyHttpResult(httpExecutor, url);
				if (!verify) {
					continue;
				}

				loggerD("success retrieving a url with http connective testing", logAttributes);
				return url;
			} catch (HttpException e) {
				loggerW("failed to connect the specific http service", logAttributes + "|cause=" + e.getMessage());
				continue;
			}
		}

		throw new ServerCrashException("failed to retrieve a connectible destination|urlName=" + urlName + "|destinationCount=" + destinationCount);
	}

	/**
	 * Subclass hook that probes url with the executor named by httpExecutor; HttpException marks
	 * the candidate unreachable, while WebFilterException escapes getHaUrl.
	 */
	protected abstract boolean verifyHttpResult(String httpExecutor, String url) throws HttpException, WebFilterException;

	private void syncUrlDestinations(Map<String, String> urlDestinations) {
		// A null or empty map leaves the HA view as it was.
		if (MapUtils.isEmpty(urlDestinations)) {
			return;
		}

		// Replaces the HA view wholesale, giving each name one candidate with a null executor;
		// {login=/a} becomes {login={/a=null}}.
		haUrlDestinations = new LinkedHashMap<String, Map<String, String>>();
		for (String urlName : urlDestinations.keySet()) {
			String url = urlDestinations.get(urlName);
			Map<String, String> destination = new LinkedHashMap<String, String>();
			destination.put(url, null);
			haUrlDestinations.put(urlName, destination);
		}
	}

	private void syncHaUrlDestinations(Map<String, Map<String, String>> haUrlDestinations) {
		if (MapUtils.isEmpty(haUrlDestinations)) {
			return;
		}

		// Names follow the HA map's order; a name whose candidate map is empty is left out, so
		// getUrl later reports it as missing.
		urlDestinations = new LinkedHashMap<String, String>();
		for (String urlName : haUrlDestinations.keySet()) {
			Map<String, String> destination = haUrlDestinations.get(urlName);
			if (CollectionUtils.isEmpty(destination)) {
				continue;
			}

			// only the first destination is kept
			for (String url : destination.keySet()) {
				urlDestinations.put(urlName, url);
				break;
			}
		}
	}

}

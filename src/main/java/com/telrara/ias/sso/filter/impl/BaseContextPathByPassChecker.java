/*
 * Decides whether a request skips the filter by matching its servlet path plus path info against a
 * configured list. An entry matches when it equals that path. It also matches when it ends with
 * '*' and the path starts with the rest, or when it starts with '*' and the path ends with the
 * rest. A null or empty list means nothing is bypassed.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.base.Lifecycleable;
import com.telrara.commons.utils.LogTemplate;
import com.telrara.ias.sso.filter.ContextPathByPassChecker;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class BaseContextPathByPassChecker implements ContextPathByPassChecker, Lifecycleable {
	private final Logger logger = LoggerFactory.getLogger(BaseContextPathByPassChecker.class);

	/**
	 * Entries are exact paths or single-ended wildcards; null is accepted and treated like an
	 * empty list.
	 */
	private List<String> byPassContextPaths;

	private static final String STAR_SIGN = "*";
	private static final String EMPTY_SIGN = "";

	private void loggerD(String logMsg) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, null));
	}

	private void loggerD(String logMsg, String attributes, ServletRequest servletRequest) {
		logger.debug(LogTemplate.servlet(this.hashCode(), logMsg, attributes, servletRequest));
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
	public void setByPassContextPaths(List<String> byPassContextPaths) {
		this.byPassContextPaths = byPassContextPaths;
	}

	@Override
	public boolean byPassFilter(ServletRequest servletRequest) {
		if (CollectionUtils.isEmpty(byPassContextPaths)) {
			loggerD("checkByPass", "byPassFilter=false", servletRequest);
			return false;
		}

		// The cast assumes an HTTP request; any other ServletRequest raises ClassCastException.
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		// for url action
		String targetAction = getTargetAction(request);

		boolean byPassFilter = checkByPassFilter(targetAction);

		loggerD("checking context path in byPass list", "byPassFilter=" + byPassFilter, servletRequest);
		return byPassFilter;
	}

	private String getTargetAction(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		// Null parts become empty; servletPath "/api" with pathInfo "/users/1" gives
		// "/api/users/1", and with no path info it is just "/api".
		return (servletPath == null ? EMPTY_SIGN : servletPath) + (pathInfo == null ? EMPTY_SIGN : pathInfo);
	}

	private boolean checkByPassFilter(String targetAction) {
		if (byPassContextPaths.contains(targetAction)) {
			return true;
		}

		for (String pattern : byPassContextPaths) {
			if ((pattern.endsWith(STAR_SIGN) || pattern.startsWith(STAR_SIGN))) {
				if ((pattern.endsWith(STAR_SIGN)) && !pattern.startsWith(STAR_SIGN)) {
					String prefix = pattern.replace(STAR_SIGN, EMPTY_SIGN);
					if (targetAction.startsWith(prefix)) {
						return true;
					}
				} else if (pattern.startsWith(STAR_SIGN) && !pattern.endsWith(STAR_SIGN)) {
					String suffix = pattern.replace(STAR_SIGN, EMPTY_SIGN);
					if (targetAction.endsWith(suffix)) {
						return true;
					}
				}
			}
		}

		return false;
	}
}

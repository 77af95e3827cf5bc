/*
 * Tests URLs through one of two named HTTP executors and reports whether the response status is
 * acceptable. init checks that the map given to setHttpExecutors holds both the
 * "normalHttpExecutor" and "adHttpExecutor" entries, so the setter must run first.
 * verifyHttpResult picks the executor by name and closes it after the request. It accepts 200 from
 * the normal executor but 200 or 302 from the ad one.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.base.Lifecycleable;
import com.telrara.commons.utils.LogTemplate;
import com.telrara.web.http.HttpException;
import com.telrara.web.http.HttpExecutor;
import com.telrara.web.http.HttpResponse;
import com.telrara.web.http.HttpStatus;
import com.telrara.web.servlet.filter.WebFilterException;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base HaPageManager, which requires a normal and an ad HttpExecutor.
 */
public class IasHaPageManager extends AbstractHaPageManager implements Lifecycleable {
	private static Log logger = LogFactory.getLog(IasHaPageManager.class);
	private void loggerD(String logMsg) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg, null));
	}

	private void loggerD(String logMsg,String attributes) {
		logger.debug(LogTemplate.framework(this.hashCode(), logMsg,
				attributes));
	}
	
	@Override
	public void init() throws Exception {
		loggerD("init");
		verifyHttpExecutor();
	}
	
	@Override
	public void destroy() throws Exception {
		loggerD("destroy");
	}
	
	private static final String normalHttpExecutor = "normalHttpExecutor";
	private static final String adHttpExecutor = "adHttpExecutor";

	private Map<String, HttpExecutor> httpExecutors;

	public void setHttpExecutors(Map<String, HttpExecutor> httpExecutors)
			throws WebFilterException {
		this.httpExecutors = httpExecutors;
	}

	private void verifyHttpExecutor() throws WebFilterException {
		// A null map counts as empty here, so init fails rather than verifyHttpResult meeting a
		// null map later.
		if (MapUtils.isEmpty(httpExecutors)) {
			throw new WebFilterException("empty httpExecutors");
		}

		if (!httpExecutors.containsKey(IasHaPageManager.normalHttpExecutor)) {
			throw new WebFilterException(
					"missing httpExecutor|httpExecutor"
							+ IasHaPageManager.normalHttpExecutor);
		}
		if (!httpExecutors.containsKey(IasHaPageManager.adHttpExecutor)) {
			throw new WebFilterException(
					"missing httpExecutor|httpExecutor"
							+ IasHaPageManager.adHttpExecutor);
		}
	}

	@Override
	protected boolean verifyHttpResult(String httpExecutor, String url)
			throws HttpException, WebFilterException {
		// Stays -1 only on paths that return before a status is read.
		int statusCode = -1;
		if (StringUtils.equals(httpExecutor,
				IasHaPageManager.normalHttpExecutor)) {
			HttpExecutor executor = httpExecutors
					.get(IasHaPageManager.normalHttpExecutor);
			HttpResponse httpResponse;
			try {
				// close runs in finally, so a failed execute still closes the executor before its
				// HttpException reaches the caller.
				httpResponse = executor.execute(url);
			} finally {
				executor.close();
			}
			HttpStatus httpStatus = httpResponse.getStatus();
			// A response without a status is treated as a failed check, not an error.
			if (httpStatus == null) {
				loggerD("failed to retrieve http status",
						"httpExecutor=" + httpExecutor + "|url=" + url);
				return false;
			}
			statusCode = httpStatus.getStatusCode();
			if (statusCode != 200) {
				loggerD("failed to verify http status",
						"statusCode=" + statusCode + "|httpExecutor="
								+ httpExecutor + "|url=" + url);
				return false;
			} else {
				return true;
			}
		} else if (StringUtils.equals(httpExecutor,
				IasHaPageManager.adHttpExecutor)) {
			HttpExecutor executor = httpExecutors
					.get(IasHaPageManager.adHttpExecutor);
			HttpResponse httpResponse;
			try {
				httpResponse = executor.execute(url);
			} finally {
				executor.close();
			}
			HttpStatus httpStatus = httpResponse.getStatus();
			if (httpStatus == null) {
				loggerD("failed to retrieve http status",
						"httpExecutor=" + httpExecutor + "|url=" + url);
				return false;
			}
			statusCode = httpStatus.getStatusCode();

			// Unlike the normal executor, a 302 reply passes here; 302 returns true while 404
			// returns false.
			if (statusCode != 200 && statusCode != 302) {
				loggerD("failed to verify http status",
						"statusCode=" + statusCode + "|httpExecutor="
								+ httpExecutor + "|url=" + url);
				return false;
			} else {
				return true;
			}
		} else {
			// An executor name that matches neither key is logged and reported as a failed check
			// rather than thrown.
			loggerD(
					"unknown http executor for testing url",
					"httpExecutor=" + httpExecutor + "|url=" + url);
			return false;

		}
	}

}

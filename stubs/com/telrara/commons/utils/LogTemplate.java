// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.commons.utils;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds log lines: the instance that logs, the message, its attributes and, for servlet lines,
 * the request.
 */
public class LogTemplate {
	public static String framework(int hashCode, String logMsg, String attributes) {
		return "[" + Integer.toHexString(hashCode) + "] " + logMsg + (attributes == null ? "" : " |" + attributes);
	}

	public static String servlet(int hashCode, String logMsg, String attributes, ServletRequest servletRequest) {
		String requestUri = servletRequest instanceof HttpServletRequest ? ((HttpServletRequest) servletRequest).getRequestURI() : null;
		return framework(hashCode, logMsg, attributes) + "|remoteAddr=" + servletRequest.getRemoteAddr() + "|requestUri=" + requestUri;
	}
}

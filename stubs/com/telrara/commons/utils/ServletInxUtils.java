// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.commons.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookies, parameters and URLs of servlet requests. Cookie values are URL-encoded when written and
 * decoded when read, so that a value such as JSON, with quotes, commas and braces, is one that a
 * servlet container accepts.
 */
public class ServletInxUtils {
	private static final String ENCODING = "UTF-8";

	public static String getCookieValue(ServletRequest servletRequest, String name) {
		return getCookieValue(servletRequest, name, null);
	}

	/**
	 * The value of the named cookie whose path is the given one; with a null path, any path.
	 */
	public static String getCookieValue(ServletRequest servletRequest, String name, String path) {
		Cookie[] cookies = ((HttpServletRequest) servletRequest).getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(name) && (path == null || path.equals(cookie.getPath()))) {
				return decode(cookie.getValue());
			}
		}
		return null;
	}

	public static void setCookieValue(ServletResponse servletResponse, String name, String value, String path, boolean httpOnly) {
		addCookie(servletResponse, name, encode(value), path, -1, httpOnly);
	}

	public static void removeCookie(ServletResponse servletResponse, String name) {
		removeCookie(servletResponse, name, null);
	}

	public static void removeCookie(ServletResponse servletResponse, String name, String path) {
		addCookie(servletResponse, name, "", path, 0, false);
	}

	/**
	 * An empty path, the context path of a root web app, stands for "/".
	 */
	private static void addCookie(ServletResponse servletResponse, String name, String value, String path, int maxAge, boolean httpOnly) {
		Cookie cookie = new Cookie(name, value);
		if (path != null) {
			cookie.setPath(path.isEmpty() ? "/" : path);
		}
		cookie.setMaxAge(maxAge);
		cookie.setHttpOnly(httpOnly);
		((HttpServletResponse) servletResponse).addCookie(cookie);
	}

	/**
	 * The full URL of the request: scheme, host, port, path and query.
	 */
	public static String getRequestURL(ServletRequest servletRequest) {
		return getRequestURL(servletRequest, Collections.<String> emptySet());
	}

	/**
	 * The full URL of the request, less the query parameters of the given names.
	 */
	public static String getRequestURL(ServletRequest servletRequest, Set<String> ignoreParameters) {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		StringBuffer url = request.getRequestURL();
		String queryString = request.getQueryString();
		if (queryString == null) {
			return url.toString();
		}
		StringBuilder query = new StringBuilder();
		for (String parameter : queryString.split("&")) {
			if (ignoreParameters.contains(decode(parameter.split("=", 2)[0]))) {
				continue;
			}
			query.append(query.length() == 0 ? "" : "&").append(parameter);
		}
		return query.length() == 0 ? url.toString() : url.append('?').append(query).toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getRemoteUser(ServletRequest servletRequest) {
		return ((HttpServletRequest) servletRequest).getRemoteUser();
	}

	public static Object getParameter(ServletRequest servletRequest, String name) {
		return servletRequest.getParameter(name);
	}
}

// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.servlet.util;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Patterns, each a request parameter name, with their groups. A request matches the first pattern,
 * in the map's order, that it carries as a parameter.
 */
public class UrlPattern {
	private Map<String, String> patterns;

	public void setPatterns(Map<String, String> patterns) {
		this.patterns = patterns;
	}

	public UrlMatcher matcher(ServletRequest servletRequest, ServletResponse servletResponse) {
		for (Map.Entry<String, String> pattern : patterns.entrySet()) {
			if (servletRequest.getParameter(pattern.getKey()) != null) {
				return new UrlMatcher(true, pattern.getKey(), pattern.getValue());
			}
		}
		return new UrlMatcher(false, null, null);
	}
}

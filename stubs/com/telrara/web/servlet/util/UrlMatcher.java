// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.servlet.util;

/**
 * The result of matching a request against a UrlPattern: whether it matched, the pattern that
 * did, and that pattern's group.
 */
public class UrlMatcher {
	private final boolean matches;
	private final String pattern;
	private final String group;

	public UrlMatcher(boolean matches, String pattern, String group) {
		this.matches = matches;
		this.pattern = pattern;
		this.group = group;
	}

	public boolean isMatches() {
		return matches;
	}

	public String getPattern() {
		return pattern;
	}

	public String getGroup() {
		return group;
	}
}

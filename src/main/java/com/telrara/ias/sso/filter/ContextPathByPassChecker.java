/*
 * Holds configured context-path strings and reports whether a request should skip the SSO filter.
 */
package com.telrara.ias.sso.filter;

import java.util.List;

import javax.servlet.ServletRequest;

public interface ContextPathByPassChecker
{

  void setByPassContextPaths(List<String> byPassContextPaths);

  boolean byPassFilter(ServletRequest servletRequest);
}

/*
 * Sends a request to a named page, optionally with parameters, and returns the ReturnModel
 * describing the outcome. It holds an HaPageManager and a parameter encoding. The filter calls go
 * first; if go throws, the filter resolves the URL itself and calls sendRedirect, which declares
 * no checked exception.
 */
package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.ReturnModel;
import com.telrara.web.servlet.filter.WebFilterException;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface PageDispatcher
{
  HaPageManager getHaPageManager();

  void setHaPageManager(HaPageManager haPageManager);

  void setUrlParameterEncoding(String urlParameterEncoding);

  String getUrlParameterEncoding();

  ReturnModel go(ServletRequest servletRequest, ServletResponse servletResponse, String urlName)
    throws WebFilterException;

  ReturnModel go(ServletRequest servletRequest, ServletResponse servletResponse, String urlName, Map<String, String> parameters)
    throws WebFilterException;

  ReturnModel sendRedirect(String urlName, String redirectUrl, ServletRequest servletRequest, ServletResponse servletResponse, Map<String, String> parameters);
}

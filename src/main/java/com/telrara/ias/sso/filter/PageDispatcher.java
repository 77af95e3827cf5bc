package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.ReturnModel;
import com.telrara.web.servlet.filter.WebFilterException;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Turns a page name and parameters into a ReturnModel that sends the user to an SSO page.
 */
public abstract interface PageDispatcher
{
  public abstract HaPageManager getHaPageManager();

  public abstract void setHaPageManager(HaPageManager paramHaPageManager);

  public abstract void setUrlParameterEncoding(String paramString);

  public abstract String getUrlParameterEncoding();

  public abstract ReturnModel go(ServletRequest paramServletRequest, ServletResponse paramServletResponse, String paramString)
    throws WebFilterException;

  /**
   * A WebFilterException here makes the filter retry through sendRedirect with a URL from the HA
   * page manager.
   */
  public abstract ReturnModel go(ServletRequest paramServletRequest, ServletResponse paramServletResponse, String paramString, Map<String, String> paramMap)
    throws WebFilterException;

  /**
   * Declares no checked exception; it is the filter's last fallback before an empty model.
   */
  public abstract ReturnModel sendRedirect(String paramString1, String paramString2, ServletRequest paramServletRequest, ServletResponse paramServletResponse, Map<String, String> paramMap);
}

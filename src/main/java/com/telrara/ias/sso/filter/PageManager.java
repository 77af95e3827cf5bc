package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.WebFilterException;

import java.util.Map;

/**
 * Maps page names such as "ssoLogin", "ssoAdLogin" and "ssoError" to URLs.
 */
public abstract interface PageManager
{
  public abstract Map<String, String> getUrlDestinations();

  public abstract void setUrlDestinations(Map<String, String> paramMap);

  /**
   * The filter treats a thrown WebFilterException as an unknown name.
   */
  public abstract String getUrl(String paramString) throws WebFilterException;
}

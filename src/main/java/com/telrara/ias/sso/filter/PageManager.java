/*
 * Maps URL names to destination URLs; getUrl resolves one name and may throw WebFilterException.
 */
package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.WebFilterException;

import java.util.Map;

public interface PageManager
{
  Map<String, String> getUrlDestinations();

  void setUrlDestinations(Map<String, String> urlDestinations);

  String getUrl(String urlName) throws WebFilterException;
}

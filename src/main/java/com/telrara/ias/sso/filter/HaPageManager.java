/*
 * Extends the page manager with a second destination table, a map of maps, and a lookup of a URL
 * by name.
 */
package com.telrara.ias.sso.filter;

import com.telrara.web.servlet.filter.WebFilterException;

import java.util.Map;

public interface HaPageManager extends PageManager
{
  Map<String, Map<String, String>> getHaUrlDestinations();

  void setHaUrlDestinations(Map<String, Map<String, String>> haUrlDestinations);

  String getHaUrl(String urlName) throws WebFilterException;
}

/*
 * Static helpers that turn a JSON ticket string into an SsoTicket and then check or convert
 * tickets. Parsing runs a string check, reads the JSON into a sorted string map, checks the map,
 * then calls BaseSsoTicket.parse. Each check throws SsoTicketFormatException with a short
 * pipe-separated message. Login-type tests read the LoginType attribute as an integer and test it
 * bit by bit.
 */
package com.telrara.ias.sso.filter;

import com.telrara.commons.utils.JsonInxUtils;
import com.telrara.commons.utils.TransformException;
import com.telrara.ias.sso.filter.impl.BaseSsoEmployeeTicket;
import com.telrara.ias.sso.filter.impl.BaseSsoLoginTicket;
import com.telrara.ias.sso.filter.impl.BaseSsoPartnerTicket;
import com.telrara.ias.sso.filter.impl.BaseSsoStatus;
import com.telrara.ias.sso.filter.impl.BaseSsoTicket;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.MapUtils;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.util.StringUtils;

public class TicketUtils
{
  public static SsoTicket parseFromJson(String jsonTicket)
    throws SsoTicketFormatException
  {
    // A null or "" string is rejected here; a JSON object with no entries passes this check but
    // fails the map check below.
    verifyEmtpy(jsonTicket);
    Map<String, String> mapTicket = getMapTicket(jsonTicket);
    verifyEmpty(mapTicket);
    // Each parse and convert method delegates to the matching Base implementation's parse.
    return BaseSsoTicket.parse(mapTicket);
  }

  public static SsoStatus convertErrorTicket(SsoTicket ssoTicket) throws SsoTicketFormatException
  {
    return BaseSsoStatus.parse(ssoTicket);
  }

  public static SsoLoginTicket convertLoginTicket(SsoTicket ssoTicket) throws SsoTicketFormatException
  {
    return BaseSsoLoginTicket.parse(ssoTicket);
  }

  public static SsoEmployeeTicket convertEmployeeTicket(SsoLoginTicket ssoLoginTicket) throws SsoTicketFormatException
  {
    return BaseSsoEmployeeTicket.parse(ssoLoginTicket);
  }

  public static SsoPartnerTicket convertPartnerTicket(SsoLoginTicket ssoLoginTicket) throws SsoTicketFormatException
  {
    return BaseSsoPartnerTicket.parse(ssoLoginTicket);
  }

  /**
   * Checks run in this order: null or empty map, missing key, null value, empty string, each with
   * its own message. A value that is not a String fails the cast with ClassCastException instead.
   */
  public static String getAttribute(Map<String, Object> attributes, String key) throws SsoTicketFormatException
  {
    if (MapUtils.isEmpty(attributes)) {
      throw new SsoTicketFormatException("empty attributes");
    }

    if (!attributes.containsKey(key)) {
      throw new SsoTicketFormatException("missing attribute|attributeName=" + key);
    }

    Object attributeValue = attributes.get(key);
    if (attributeValue == null) {
      throw new SsoTicketFormatException("empty value|attributeName=" + key);
    }

    String value = (String)attributeValue;
    if (StringUtils.isEmpty(value)) {
      throw new SsoTicketFormatException("empty value|attributeName=" + key);
    }

    return value;
  }

  public static boolean isSsoEmployeeTicket(SsoTicket ssoTicket) throws SsoTicketFormatException
  {
    return compareLoginType(ssoTicket, 1);
  }

  public static boolean isSsoPartnerTicket(SsoTicket ssoTicket) throws SsoTicketFormatException {
    return compareLoginType(ssoTicket, 2);
  }

  /**
   * Bit test example: LoginType 3 matches both 1 (employee) and 2 (partner), 1 matches only
   * employee, and 0 matches neither.
   */
  private static boolean compareLoginType(SsoTicket ssoTicket, int targetType) throws SsoTicketFormatException {
    int loginType = getLoginType(ssoTicket);
    if ((loginType & targetType) == targetType) {
      return true;
    }

    return false;
  }

  public static int getLoginType(SsoTicket ssoTicket)
    throws SsoTicketFormatException
  {
    // Null tickets and status tickets are rejected before the attribute is read.
    verifyEmpty(ssoTicket);
    verifyNotStatus(ssoTicket);

    String loginTypeValue = getAttribute(ssoTicket.getAttributes(), "LoginType");
    try
    {
      // parseInt allows a leading sign but no spaces, so " 1" or "abc" ends in the not-an-integer
      // exception.
      return Integer.parseInt(loginTypeValue);
    } catch (NumberFormatException e) {
    }
    throw new SsoTicketFormatException("not an integer value|attributeName=LoginType");
  }

  public static Map<String, String> getMapTicket(String jsonTicket)
    throws SsoTicketFormatException
  {
    verifyEmtpy(jsonTicket);

    try {
      // The anonymous TypeReference carries the TreeMap<String, String> type past erasure. A parse
      // error keeps the whole ticket text in its message along with the original cause.
      return JsonInxUtils.readAsObject(jsonTicket, new TypeReference<TreeMap<String, String>>() {  } );
    } catch (TransformException e) {
      throw new SsoTicketFormatException("Failed to parse ticket from json format|ticket=" + jsonTicket, e);
    }
  }

  /**
   * Both status checks call isStatusTicket directly, so a null ticket must be rejected first, as
   * getLoginType does with verifyEmpty.
   */
  public static void verifyNotStatus(SsoTicket ssoTicket) throws SsoTicketFormatException {
    if (ssoTicket.isStatusTicket())
      throw new SsoTicketFormatException("The ticket is SsoStatus");
  }

  public static void verifyIsStatus(SsoTicket ssoTicket) throws SsoTicketFormatException
  {
    if (!ssoTicket.isStatusTicket())
      throw new SsoTicketFormatException("The ticket is NOT SsoStatus");
  }

  /**
   * Passes for any non-null ticket and throws only on null.
   */
  public static void verifyEmpty(SsoTicket ssoTicket)
    throws SsoTicketFormatException
  {
    if (ssoTicket != null) {
      return;
    }

    throw new SsoTicketFormatException("empty ssoTicket");
  }

  /**
   * Spring's StringUtils.isEmpty fails for null and "", but a whitespace-only string passes.
   */
  public static void verifyEmtpy(String jsonTicket)
    throws SsoTicketFormatException
  {
    if (!StringUtils.isEmpty(jsonTicket)) {
      return;
    }

    throw new SsoTicketFormatException("Empty jsonTicket");
  }

  /**
   * MapUtils.isEmpty treats null and a map with no entries the same way.
   */
  public static void verifyEmpty(Map<String, String> mapTicket) throws SsoTicketFormatException
  {
    if (!MapUtils.isEmpty(mapTicket)) {
      return;
    }

    throw new SsoTicketFormatException("Failed to parse ticket from json format: empty ticket");
  }
}

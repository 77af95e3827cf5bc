/*
 * Spring-managed filter step that checks whether each request carries a verified SSO ticket. A
 * request accepted by the bypass checker passes at once. Otherwise the cookie ticket is verified.
 * If it holds, the request either matches the logout pattern (cookie removed, redirect to the SSO
 * page named by the match), is redirected to drop CertificateKey, or passes. If the cookie ticket
 * is rejected with one of the exceptions caught there, the ticket from the URL is verified, stored
 * in a cookie and a reload model is returned. Other failures end in redirects to the SSO login or
 * error page through the page dispatcher, which falls back to a URL looked up in haPageManager.
 */
package com.telrara.ias.sso.filter;

import com.telrara.commons.utils.LogTemplate;
import com.telrara.commons.utils.ServletInxUtils;
import com.telrara.web.servlet.filter.ReturnModel;
import com.telrara.web.servlet.filter.WebFilterException;
import com.telrara.web.servlet.filter.annotation.WebFilterExecutor;
import com.telrara.web.servlet.filter.executor.impl.SpringFilterExecutor;
import com.telrara.web.servlet.filter.impl.BaseReturnModel;
import com.telrara.web.servlet.util.UrlMatcher;
import com.telrara.web.servlet.util.UrlPattern;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

@WebFilterExecutor
public class IasSsoFilter extends SpringFilterExecutor
{
  private static Log logger = LogFactory.getLog(IasSsoFilter.class);

  /**
   * Collaborators are injected into fields by Spring and none is null-checked, so each must be
   * wired before executeFilter runs.
   */
  @Autowired
  private ContextPathByPassChecker contextPathByPassChecker;

  @Autowired
  private TicketHooker ticketHooker;

  @Autowired
  private TicketVerifier ticketVerifier;

  @Autowired
  private PageDispatcher pageDispatcher;

  @Autowired
  private HaPageManager haPageManager;

  /**
   * Decides whether the request is a logout: a match supplies the SSO page name (its group) and a
   * parameter name to strip (its pattern).
   */
  @Autowired
  private UrlPattern urlPattern;

  /**
   * The debug, warn and error helpers each pass this instance's hashCode, the message and a
   * pipe-separated attribute string to LogTemplate.servlet.
   */
  private void loggerD(String logMsg, String attributes, ServletRequest servletRequest)
  {
    logger.debug(LogTemplate.servlet(hashCode(), logMsg, attributes, servletRequest));
  }

  private void loggerW(String logMsg, String attributes, ServletRequest servletRequest) {
    logger.warn(LogTemplate.servlet(hashCode(), logMsg, attributes, servletRequest));
  }

  private void loggerE(String logMsg, String attributes, ServletRequest servletRequest) {
    logger.error(LogTemplate.servlet(hashCode(), logMsg, attributes, servletRequest));
  }

  public ReturnModel executeFilter(ServletRequest servletRequest, ServletResponse servletResponse) throws WebFilterException, IOException, ServletException
  {
    // Bypassed requests get an empty model without any cookie or URL ticket handling.
    if (this.contextPathByPassChecker.byPassFilter(servletRequest))
    {
      return new BaseReturnModel();
    }

    try
    {
      // The cookie comes first, so a ticket already stored there avoids handling the URL ticket.
      SsoTicket ticket = this.ticketHooker.getTicketFromCookie(servletRequest);
      this.ticketVerifier.verify(ticket, servletRequest, servletResponse);
      // The logout pattern is only tested once the cookie ticket has verified; a request without a
      // valid cookie ticket never reaches this branch.
      UrlMatcher urlMatcher = this.urlPattern.matcher(servletRequest, servletResponse);
      if (urlMatcher.isMatches())
      {
        // Read only for the debug line, which records whether the cookie existed, not its value.
        String jsonSsoTicket = ServletInxUtils.getCookieValue(servletRequest, "com.telrara.ias.sso.ticket");
        loggerD("executing logout", "hasSsoTicket=" + !StringUtils.isEmpty(jsonSsoTicket), servletRequest);
        // The cookie is removed before the redirect is built, so it is cleared whatever the
        // dispatcher returns.
        this.ticketHooker.removeTicketFromCokie(servletRequest, servletResponse);

        // Both the matched pattern parameter and CertificateKey are left out of the return URL
        // handed to the SSO page.
        String apUrl = getPureUrl(servletRequest, urlMatcher);
        BaseReturnModel returnModel = new BaseReturnModel();
        returnModel.setType("_type_redirect");
        returnModel.put("com.telrara.web.servlet.filter.returnModel.redirectUrl", apUrl);

        String urlName = urlMatcher.getGroup();
        loggerD("executing sso logout", "urlName=" + urlName, servletRequest);
        return redirectToSso(servletRequest, servletResponse, urlName, apUrl);
      }
      String apUrl = ServletInxUtils.getRequestURL(servletRequest);
      // contains is a plain substring test, so CertificateKey anywhere in the URL, even inside
      // another parameter's value, triggers this redirect.
      if (apUrl.contains("CertificateKey"))
      {
        // With no matcher, only CertificateKey is left out of the rebuilt URL.
        apUrl = getPureUrl(servletRequest);
        BaseReturnModel returnModel = new BaseReturnModel();
        returnModel.setType("_type_redirect");
        returnModel.put("com.telrara.web.servlet.filter.returnModel.redirectUrl", apUrl);
        loggerD("redirect for removing CertificateKey", "urlName=apUrl|redirectUrl=" + apUrl + "|returnModel=" + returnModel, servletRequest);
        return returnModel;
      }
      // A valid cookie ticket with no logout match and no CertificateKey lets the request through
      // with an empty model.
      return new BaseReturnModel();
    } catch (ServerDeniedException e) {
      loggerW("Failed to accept the ssoTicket from cookie", "cause=" + e.getMessage(), servletRequest);
      this.ticketHooker.removeTicketFromCokie(servletRequest, servletResponse);
      return redirectToSsoErrorPage(servletRequest, servletResponse, "ssoError", e.getSsoStatus());
    } catch (TicketVerifyException e) {
      // These failures are only logged at debug level and fall through to the URL ticket below.
      loggerD("Failed to verify ssoTicket from cookie", "cause=" + e.getMessage(), servletRequest);
    } catch (SsoFilterException e) {
      loggerD("Failed to read ssoTicket from cookie", "cause=" + e.getMessage(), servletRequest);
    }

    try
    {
      // The URL ticket is verified before it is written to the cookie, so a rejected ticket is
      // never stored.
      SsoTicket ticket = this.ticketHooker.getTicketFromUrl(servletRequest);
      this.ticketVerifier.verify(ticket, servletRequest, servletResponse);
      this.ticketHooker.storeTicketInCookie(servletResponse, ticket, servletRequest);
      return reload();
    } catch (ServerCrashException e) {
      loggerW("Sso server crashed", "cause=" + e.getMessage(), servletRequest);
      int statusCode = 9999;
      String statusMessage = "Sso server crashed, " + e.getMessage();
      return redirectToSsoErrorPage(servletRequest, servletResponse, "ssoError", statusCode, statusMessage);
    } catch (TicketVerifierFailedException e) {
      loggerW("Failed to decript ssoTicket during sso server down", "cause=" + e.getMessage(), servletRequest);
      int statusCode = 9999;
      String statusMessage = "Failed to decript ssoTicket during sso server down, " + e.getMessage();
      return redirectToSsoErrorPage(servletRequest, servletResponse, "ssoError", statusCode, statusMessage);
    } catch (ServerDeniedException e) {
      loggerW("Failed to accept the ssoTicket from URL", "cause=" + e.getMessage(), servletRequest);
      return redirectToSsoErrorPage(servletRequest, servletResponse, "ssoError", e.getSsoStatus());
    } catch (SsoTicketFormatException e) {
      loggerW("Failed to read ssoTicket from URL", "cause=" + e.getMessage(), servletRequest);
      return redirectToSsoLoginPage(servletRequest, servletResponse);
    } catch (TicketVerifyException e) {
      loggerW("Failed to verify ssoTicket from URL", "cause=" + e.getMessage(), servletRequest);
      return redirectToSsoLoginPage(servletRequest, servletResponse);
    } catch (SsoFilterException e) {
      loggerW("Failed to handle ssoTicket from URL", "cause=" + e.getMessage(), servletRequest);
      return redirectToSsoLoginPage(servletRequest, servletResponse);
    } catch (WebFilterException e) {
      loggerW("Failed to handle exception", "cause=" + e.getMessage(), servletRequest);
      int statusCode = 9999;
      String statusMessage = "Failed to handle exception, " + e.getMessage();
      return redirectToSsoErrorPage(servletRequest, servletResponse, "ssoError", statusCode, statusMessage);
    }
  }

  /**
   * Picks ssoLogin or ssoAdLogin from the remote user and passes the current URL, without
   * CertificateKey, as the url parameter.
   */
  private ReturnModel redirectToSsoLoginPage(ServletRequest servletRequest, ServletResponse servletResponse)
          throws WebFilterException, IOException
  {
    String loginUrlName = getLoginUrlName(servletRequest);
    return redirectToSso(servletRequest, servletResponse, loginUrlName);
  }

  /**
   * Returned once a URL ticket has been stored in the cookie.
   */
  private ReturnModel reload()
  {
    ReturnModel returnModel = new BaseReturnModel();
    returnModel.setType(ReturnModel.TYPE_RELOAD);
    return returnModel;
  }

  /**
   * Rebuilds the return URL from the request without CertificateKey. The overload below takes a
   * URL the caller has already stripped.
   */
  private ReturnModel redirectToSso(ServletRequest servletRequest, ServletResponse servletResponse, String urlName) throws WebFilterException, IOException
  {
    String apUrl = getPureUrl(servletRequest);

    Map<String, String> parameters = new LinkedHashMap<String, String>();
    parameters.put("url", apUrl);

    return safetyReturnModel(servletRequest, servletResponse, urlName, parameters);
  }

  private ReturnModel redirectToSso(ServletRequest servletRequest, ServletResponse servletResponse, String urlName, String apUrl)
          throws WebFilterException, IOException
  {
    Map<String, String> parameters = new LinkedHashMap<String, String>();
    parameters.put("url", apUrl);

    return safetyReturnModel(servletRequest, servletResponse, urlName, parameters);
  }

  /**
   * Expects a non-null status, since its code and message are read directly.
   */
  private ReturnModel redirectToSsoErrorPage(ServletRequest servletRequest, ServletResponse servletResponse, String urlName, SsoStatus ssoStatus)
          throws WebFilterException, IOException
  {
    return redirectToSsoErrorPage(servletRequest, servletResponse, urlName, ssoStatus.getStatusCode(), ssoStatus.getStatusMessage());
  }

  /**
   * LinkedHashMap keeps the parameters in the order url, LoginUrl, ErrorCode, ErrorMsg. The int
   * code is turned into text, so 9999 becomes "9999".
   */
  private ReturnModel redirectToSsoErrorPage(ServletRequest servletRequest, ServletResponse servletResponse, String urlName, int statusCode, String statusMessage) throws WebFilterException, IOException
  {
    Map<String, String> parameters = new LinkedHashMap<String, String>();
    String apUrl = getPureUrl(servletRequest);
    // Null when the login page name cannot be resolved; the null is put into the map unchanged.
    String loginUrl = getLoginUrlHa(servletRequest);

    parameters.put("url", apUrl);
    parameters.put("LoginUrl", loginUrl);
    parameters.put("ErrorCode", statusCode + "");
    parameters.put("ErrorMsg", statusMessage);

    return safetyReturnModel(servletRequest, servletResponse, urlName, parameters);
  }

  /**
   * Catches WebFilterException from both dispatch attempts, so callers receive a model instead of
   * that exception.
   */
  private ReturnModel safetyReturnModel(ServletRequest servletRequest, ServletResponse servletResponse, String urlName, Map<String, String> parameters)
  {
    try {
      return this.pageDispatcher.go(servletRequest, servletResponse, urlName, parameters);
    } catch (WebFilterException e) {
      loggerE("Failed to redirect to sso server", "urlName=" + urlName + "|parameters=" + parameters + "|cause=" + e.getMessage(), servletRequest);
      try
      {
        // Fallback that resolves the page name to a URL directly and redirects there with the same
        // parameters.
        String redirectUrl = this.haPageManager.getUrl(urlName);
        return this.pageDispatcher.sendRedirect(urlName, redirectUrl, servletRequest, servletResponse, parameters);
      } catch (WebFilterException e1) {
        loggerE("Failed to redirect to sso server, can not read url name", "urlName=" + urlName + "|parameters=" + parameters + "|cause=" + e1.getMessage(), servletRequest);
      }
    }
    // Reached only when both go and the fallback lookup threw WebFilterException.
    return new BaseReturnModel();
  }

  private String getLoginUrlName(ServletRequest servletRequest)
  {
    String remoteUser = ServletInxUtils.getRemoteUser(servletRequest);
    // A null or empty remote user gives ssoLogin; any non-empty value gives ssoAdLogin.
    return StringUtils.isEmpty(remoteUser) ? "ssoLogin" : "ssoAdLogin";
  }

  private String getLoginUrlHa(ServletRequest servletRequest)
  {
    String loginUrlName = getLoginUrlName(servletRequest);
    try {
      return this.haPageManager.getUrl(loginUrlName);
    } catch (WebFilterException e) {
    }
    return null;
  }

  private String getPureUrl(ServletRequest servletRequest)
  {
    return getPureUrl(servletRequest, null);
  }

  private String getPureUrl(ServletRequest servletRequest, UrlMatcher urlMatcher) {
    // Names collected here are passed to getRequestURL as parameters to ignore. CertificateKey is
    // always included, and the matcher's pattern is added when there is one.
    Set<String> ignoreParameters = new TreeSet<String>();
    if (urlMatcher != null) {
      ignoreParameters.add(urlMatcher.getPattern());
    }
    ignoreParameters.add("CertificateKey");
    return ServletInxUtils.getRequestURL(servletRequest, ignoreParameters);
  }
}

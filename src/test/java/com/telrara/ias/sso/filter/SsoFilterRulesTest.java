/*
 * Checks the filter's parts on their own, without servers. It covers how TicketUtils reads and
 * converts tickets, the bypass checker with an empty list, the two views of page URLs in
 * AbstractHaPageManager, its choice among candidates, and the redirect URL that BasePageDispatcher
 * builds. Requests and responses are proxies whose every method returns null.
 */
package com.telrara.ias.sso.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telrara.ias.sso.filter.impl.AbstractHaPageManager;
import com.telrara.ias.sso.filter.impl.BaseContextPathByPassChecker;
import com.telrara.ias.sso.filter.impl.BasePageDispatcher;
import com.telrara.web.http.HttpException;
import com.telrara.web.servlet.filter.ReturnModel;
import com.telrara.web.servlet.filter.WebFilterException;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The rules that the filter rests on: ticket reading, the bypass list, the HA page choice and the
 * redirect that the dispatcher builds.
 */
public class SsoFilterRulesTest {
	/**
	 * The ReturnModel key under which a redirect's URL is stored; WebFilterFrameworkFilter reads
	 * the same key.
	 */
	private static final String REDIRECT_URL = "com.telrara.web.servlet.filter.returnModel.redirectUrl";
	private static final HttpServletRequest REQUEST = nothing(HttpServletRequest.class);
	private static final HttpServletResponse RESPONSE = nothing(HttpServletResponse.class);

	/** An object of the type whose every method does nothing and answers null. */
	private static <T> T nothing(Class<T> type) {
		// A method that returns a primitive, such as boolean or int, throws NullPointerException
		// on these proxies, since null cannot be unboxed.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null));
	}

	@Test
	public void ticketUtilsReadsAndConvertsTickets() throws Exception {
		SsoTicket status = TicketUtils.parseFromJson("{\"ErrorCode\":\"7\",\"ErrorMsg\":\"Denied\"}");
		// A ticket with ErrorCode and ErrorMsg is a status ticket; the string "7" is read as the
		// code 7.
		assertTrue(status.isStatusTicket());
		assertEquals(7, TicketUtils.convertErrorTicket(status).getStatusCode());
		assertEquals("Denied", TicketUtils.convertErrorTicket(status).getStatusMessage());

		// LoginType is read as bits: 3 is an employee and a partner ticket
		SsoTicket both = TicketUtils.parseFromJson("{\"LoginType\":\"3\",\"UserId\":\"u1\",\"EmpId\":\"e1\"}");
		assertFalse(both.isStatusTicket());
		assertTrue(TicketUtils.isSsoEmployeeTicket(both) && TicketUtils.isSsoPartnerTicket(both));
		SsoLoginTicket login = TicketUtils.convertLoginTicket(both);
		assertEquals(3, login.getLoginType());
		SsoEmployeeTicket employee = TicketUtils.convertEmployeeTicket(login);
		assertEquals("e1", employee.getEmployeeId());
		assertEquals(3, employee.getLoginType());
		assertEquals("u1", TicketUtils.convertPartnerTicket(login).getUserId());
	}

	@Test
	public void everyBadTicketIsAFormatError() throws Exception {
		// Empty text, an object with no attributes and non-JSON text all give
		// SsoTicketFormatException, not a parser exception.
		for (String json : new String[] { "", "{}", "not json" }) {
			assertThrows(json, SsoTicketFormatException.class, () -> TicketUtils.parseFromJson(json));
		}
		for (String loginType : new String[] { "3.0", "" }) {
			// Parsing succeeds; a LoginType that is not a whole number, such as "3.0" or "", only
			// fails when getLoginType reads it.
			SsoTicket ticket = TicketUtils.parseFromJson("{\"LoginType\":\"" + loginType + "\"}");
			assertThrows(loginType, SsoTicketFormatException.class, () -> TicketUtils.getLoginType(ticket));
		}
		SsoTicket status = TicketUtils.parseFromJson("{\"ErrorCode\":\"x\",\"ErrorMsg\":\"Denied\"}");
		// A non-numeric ErrorCode fails both conversions.
		assertThrows(SsoTicketFormatException.class, () -> TicketUtils.convertErrorTicket(status));
		assertThrows(SsoTicketFormatException.class, () -> TicketUtils.convertLoginTicket(status));

		// LoginType 2 has only the partner bit. This ticket has an EmpId but no UserId, so the
		// employee and partner conversions both fail, and the message names the missing attribute.
		SsoLoginTicket partner = TicketUtils.convertLoginTicket(TicketUtils.parseFromJson("{\"LoginType\":\"2\",\"EmpId\":\"e1\"}"));
		assertThrows(SsoTicketFormatException.class, () -> TicketUtils.convertErrorTicket(partner));
		assertThrows(SsoTicketFormatException.class, () -> TicketUtils.convertEmployeeTicket(partner));
		assertTrue(assertThrows(SsoTicketFormatException.class, () -> TicketUtils.convertPartnerTicket(partner)).getMessage().contains("UserId"));
		assertThrows(SsoTicketFormatException.class, () -> TicketUtils.getAttribute(Collections.<String, Object> emptyMap(), "UserId"));
		// A missing attribute and an empty attribute are both treated as absent.
		assertThrows(SsoTicketFormatException.class, () -> TicketUtils.getAttribute(Collections.<String, Object> singletonMap("UserId", ""), "UserId"));
	}

	@Test
	public void emptyByPassListBypassesNothing() {
		BaseContextPathByPassChecker checker = new BaseContextPathByPassChecker();
		checker.setByPassContextPaths(Collections.<String> emptyList());
		// The proxy request returns null for everything; with an empty list, nothing is bypassed.
		assertFalse(checker.byPassFilter(REQUEST));
	}

	/** Candidates named "live" pass; "down" fails its check; "crash" throws HttpException. */
	private static AbstractHaPageManager haPageManager(String... urls) {
		// Only the check is overridden, so no HTTP request is made.
		AbstractHaPageManager haPageManager = new AbstractHaPageManager() {
			@Override
			protected boolean verifyHttpResult(String httpExecutor, String url) throws HttpException {
				if (url.contains("crash")) {
					throw new HttpException("crash");
				}
				return url.contains("live");
			}
		};
		// A LinkedHashMap keeps insertion order, which is the order candidates are tried in and
		// decides which candidate counts as first. Each candidate is checked with the executor
		// named normalHttpExecutor.
		Map<String, String> candidates = new LinkedHashMap<String, String>();
		for (String url : urls) {
			candidates.put(url, "normalHttpExecutor");
		}
		Map<String, Map<String, String>> haUrlDestinations = new LinkedHashMap<String, Map<String, String>>();
		haUrlDestinations.put("ssoLogin", candidates);
		// A page name with no candidates, used to show that such a name is dropped from the plain
		// view.
		haUrlDestinations.put("ssoError", Collections.<String, String> emptyMap());
		haPageManager.setHaUrlDestinations(haUrlDestinations);
		return haPageManager;
	}

	@Test
	public void haPageManagerKeepsBothViews() throws Exception {
		AbstractHaPageManager haPageManager = haPageManager("http://down/login", "http://live/login");
		// the first candidate is the plain URL; a name without candidates is dropped
		assertEquals(Collections.singletonMap("ssoLogin", "http://down/login"), haPageManager.getUrlDestinations());

		// Setting plain URLs rebuilds the HA view. ssoLogin disappears, and ssoError gets its URL
		// as the only candidate, with no executor.
		haPageManager.setUrlDestinations(Collections.singletonMap("ssoError", "http://live/error"));
		assertEquals(Collections.singleton("ssoError"), haPageManager.getHaUrlDestinations().keySet());
		assertNull(haPageManager.getHaUrlDestinations().get("ssoError").get("http://live/error"));
		// so a candidate without an executor stops the search
		WebFilterException missingExecutor = assertThrows(WebFilterException.class, () -> haPageManager.getHaUrl("ssoError"));
		assertFalse(missingExecutor instanceof ServerCrashException);

		haPageManager.setUrlDestinations(Collections.<String, String> emptyMap());
		// An empty map leaves the HA view as it was.
		assertEquals(Collections.singleton("ssoError"), haPageManager.getHaUrlDestinations().keySet());
	}

	@Test
	public void haUrlIsTheFirstCandidateThatPasses() throws Exception {
		// The candidates are tried in order. "" fails its check, crash throws but the search goes
		// on, and down fails. live/2 passes, so live/3 is never tried.
		assertEquals("http://live/2", haPageManager("", "http://crash/1", "http://down/1", "http://live/2", "http://live/3").getHaUrl("ssoLogin"));

		AbstractHaPageManager allDown = haPageManager("", "http://crash/1", "http://down/1");
		// When all three candidates fail, the exception's message gives their count.
		assertTrue(assertThrows(ServerCrashException.class, () -> allDown.getHaUrl("ssoLogin")).getMessage().endsWith("destinationCount=3"));
		// An unknown name, a name with no candidates and a name that was never configured each
		// give a plain WebFilterException, not a crash.
		for (String urlName : new String[] { "", "ssoError", "ssoLogout" }) {
			WebFilterException noCandidates = assertThrows(WebFilterException.class, () -> allDown.getHaUrl(urlName));
			assertFalse(noCandidates instanceof ServerCrashException);
		}
	}

	@Test
	public void dispatcherRedirectCarriesEncodedParameters() throws Exception {
		BasePageDispatcher pageDispatcher = new BasePageDispatcher();
		pageDispatcher.setHaPageManager(haPageManager("http://live/login"));
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// é is encoded as UTF-8, %C3%A9. The null value becomes an empty "LoginUrl=", and the
		// parameters keep their insertion order.
		parameters.put("url", "http://app/p?a=1&b=é");
		parameters.put("LoginUrl", null);
		ReturnModel returnModel = pageDispatcher.go(REQUEST, RESPONSE, "ssoLogin", parameters);
		assertEquals("_type_redirect", returnModel.getType());
		assertEquals("http://live/login?url=http%3A%2F%2Fapp%2Fp%3Fa%3D1%26b%3D%C3%A9&LoginUrl=", returnModel.get(REDIRECT_URL));
		// Without parameters, the bare URL is used, with no '?'.
		assertEquals("http://live/login", pageDispatcher.go(REQUEST, RESPONSE, "ssoLogin").get(REDIRECT_URL));
		// A null request throws.
		assertThrows(WebFilterException.class, () -> pageDispatcher.go(null, RESPONSE, "ssoLogin", parameters));
	}
}

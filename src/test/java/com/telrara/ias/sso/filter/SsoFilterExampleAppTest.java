/*
 * Checks the SSO filter through real HTTP requests against three instances of the example app,
 * each with its own Spring context. One app talks to a working StandInSsoServer, one to a JDK
 * HttpServer whose verifyTicket answers badly, and one to a port where nothing listens. Requests
 * never follow redirects, so each test asserts the status code and the Location and Set-Cookie
 * headers of a single response. The contexts are shared by all tests, so a bean changed in one
 * test is seen by later tests unless it is set back, as the expiry setting is.
 */
package com.telrara.ias.sso.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telrara.ias.sso.example.ExampleMain;
import com.telrara.ias.sso.filter.impl.BasePageDispatcher;
import com.telrara.ias.sso.filter.impl.BasePageManager;
import com.telrara.ias.sso.filter.impl.IasHaPageManager;
import com.telrara.ias.sso.server.StandInSsoServer;
import com.telrara.web.http.HttpExecutor;
import com.telrara.web.http.impl.BaseHttpExecutor;
import com.telrara.web.servlet.filter.WebFilterException;
import com.telrara.web.servlet.util.UrlPattern;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * What the filter does, run as a user runs it: real HTTP requests to the example app, its filter running
 * IasSsoFilter as sso-example.xml wires it, against the stand-in SSO server.
 */
public class SsoFilterExampleAppTest {
	/**
	 * The ticket cookie's name; assertCookieRemoved checks the exact header that removes it.
	 */
	private static final String COOKIE = "com.telrara.ias.sso.ticket";
	private static String ssoUrl, app, brokenSsoUrl, brokenApp, deadSsoUrl, deadApp;
	private static ClassPathXmlApplicationContext context, deadContext;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 picks a free port, and getPort reads it back.
		ssoUrl = "http://localhost:" + new StandInSsoServer(0).getPort();
		context = context(ssoUrl);
		app = app(context);

		// an SSO server whose verifyTicket answers a plain GET, but not a ticket: "not json" for
		// ticket=malformed, 500 for any other; its other pages are 404
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/verifyTicket", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// A missing query also gets 200, so a plain GET is answered. "not json" is 8 UTF-8
			// bytes, so the declared length matches the body written.
			exchange.sendResponseHeaders(query == null || query.equals("ticket=malformed") ? 200 : 500, 8);
			exchange.getResponseBody().write("not json".getBytes("UTF-8"));
			exchange.close();
		});
		broken.start();
		brokenSsoUrl = "http://localhost:" + broken.getAddress().getPort();
		brokenApp = app(context(brokenSsoUrl));

		// nothing listens at the dead SSO server's address
		try (ServerSocket closed = new ServerSocket(0)) {
			// The port is read while the socket is open; try-with-resources then closes it,
			// leaving nothing listening there.
			deadSsoUrl = "http://localhost:" + closed.getLocalPort();
		}
		// Kept in a field because firstReachableCandidateOrPlainUrlOrNothing changes one of its
		// beans.
		deadContext = context(deadSsoUrl);
		deadApp = app(deadContext);
	}

	private static ClassPathXmlApplicationContext context(String ssoUrl) {
		// The property is set just before each context is built, so each context picks up its own
		// SSO URL; the last value set stays in the system properties.
		System.setProperty("sso.url", ssoUrl);
		return new ClassPathXmlApplicationContext("sso-example.xml");
	}

	private static String app(ClassPathXmlApplicationContext context) throws Exception {
		// Drops a trailing slash, if any, so that tests can append paths such as "/page" to the
		// app URL, which already ends in /app.
		return ExampleMain.startApp(0, context).getURI().toString().replaceAll("/$", "");
	}

	private static HttpURLConnection get(String url, String cookie) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// With redirects not followed, each 302 and its Location header can be asserted.
		connection.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		return connection;
	}

	private static String location(String url, String cookie) throws IOException {
		return location(get(url, cookie));
	}

	private static String location(HttpURLConnection connection) throws IOException {
		// Any status other than 302 fails the test before the header is read.
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static void assertPage(String url, String cookie, String path) throws IOException {
		HttpURLConnection connection = get(url, cookie);
		assertEquals(200, connection.getResponseCode());
		try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
			// Compares only the first line, which the app servlet writes as "App page " followed
			// by the request URI, context path included.
			assertEquals("App page /app" + path, body.nextLine());
		}
	}

	private static String encode(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8");
	}

	/** Logs in at the SSO server: the URL it sends the user back to, with CertificateKey. */
	private static String login(String attributes, String url) throws IOException {
		// Attributes such as "UserId=u1&EmpId=e1&LoginType=1" go to the SSO server as query
		// parameters.
		return location(ssoUrl + "/login?url=" + encode(url) + "&" + attributes, null);
	}

	/** The ticket cookie that a URL ticket with the given attributes leaves, as a request sends it. */
	private static String cookie(String attributes) throws IOException {
		// Following the login's return URL makes the app store the ticket and reload. Keeping the
		// text before the first ';' drops attributes such as Path:
		// "com.telrara.ias.sso.ticket=abc; Path=/app; HttpOnly" becomes
		// "com.telrara.ias.sso.ticket=abc".
		String setCookie = get(login(attributes, app + "/page"), null).getHeaderField("Set-Cookie");
		return setCookie.substring(0, setCookie.indexOf(';'));
	}

	/** The cookie that the app's ticket hooker stores for the ticket, as a request sends it. */
	private static String storedCookie(ClassPathXmlApplicationContext context, String jsonTicket) throws Exception {
		// A one-element array, so that the lambda below can hand the added cookie back out.
		Cookie[] stored = new Cookie[1];
		// the request's context path (and the log's address and URI) is "/app"
		InvocationHandler handler = (proxy, method, args) -> method.getName().equals("addCookie") ? stored[0] = (Cookie) args[0] : "/app";
		ClassLoader loader = SsoFilterExampleAppTest.class.getClassLoader();
		// Calls the context's own TicketHooker directly, so that a test can send a cookie holding
		// a ticket the SSO server would never issue, such as a status ticket with an error code.
		context.getBean(TicketHooker.class).storeTicketInCookie((ServletResponse) Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletResponse.class }, handler),
				TicketUtils.parseFromJson(jsonTicket), (ServletRequest) Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletRequest.class }, handler));
		return COOKIE + "=" + stored[0].getValue();
	}

	private static void assertCookieRemoved(HttpURLConnection connection) {
		List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
		// A removal is the name with an empty value, path /app, an epoch Expires date and
		// Max-Age=0.
		assertTrue(setCookies.toString(), setCookies.contains(COOKIE + "=; Path=/app; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Max-Age=0"));
	}

	@Test
	public void bypassGoesOnWithoutTicket() throws IOException {
		// Both paths reach the servlet without any ticket: /health through an exact bypass entry,
		// and /public/a/b through a prefix entry.
		assertPage(app + "/health", null, "/health");
		assertPage(app + "/public/a/b", null, "/public/a/b");
		// an exact entry is no prefix
		assertEquals(302, get(app + "/health/x", null).getResponseCode());
	}

	@Test
	public void noTicketGoesToLogin() throws IOException {
		// The CertificateKey parameter, here empty, is left out of the return URL. For example,
		// app/page?a=1&CertificateKey= sends the user to login?url= followed by the encoded
		// app/page?a=1.
		assertEquals(ssoUrl + "/login?url=" + encode(app + "/page?a=1"), location(app + "/page?a=1&CertificateKey=", null));

		// Without credentials, the container's Basic challenge answers 401.
		assertEquals(401, get(app + "/intranet/x", null).getResponseCode());
		HttpURLConnection remoteUser = get(app + "/intranet/x", null);
		remoteUser.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alice".getBytes("UTF-8")));
		// With Basic credentials, the container reports the remote user alice, and the filter
		// sends the user to /adLogin instead of /login.
		assertEquals(ssoUrl + "/adLogin?url=" + encode(app + "/intranet/x"), location(remoteUser));
	}

	@Test
	public void urlTicketIsStoredInCookieAndReloaded() throws IOException {
		String back = login("UserId=u1&EmpId=e1&LoginType=1", app + "/page?a=1");
		HttpURLConnection reload = get(back, null);
		// The app reloads exactly the URL it was sent back to, CertificateKey included, while
		// storing the ticket in a cookie.
		assertEquals(back, location(reload));
		String setCookie = reload.getHeaderField("Set-Cookie");
		// A session cookie with no Max-Age, scoped to /app and set HttpOnly.
		assertTrue(setCookie, setCookie.startsWith(COOKIE + "=") && setCookie.endsWith("; Path=/app; HttpOnly"));
		// The value is URL-encoded JSON; decoding it shows the ticket's attributes.
		assertTrue(URLDecoder.decode(setCookie, "UTF-8").contains("\"EmpId\":\"e1\""));

		String partner = login("UserId=p1&LoginType=2", app + "/page");
		// A partner ticket (LoginType 2) with no EmpId is stored and reloaded as well.
		assertEquals(partner, location(partner, null));
	}

	@Test
	public void cookieTicketServesThePage() throws IOException {
		String cookie = cookie("UserId=u1&EmpId=e1&LoginType=1");
		// With a cookie ticket, a leftover CertificateKey is removed by redirecting to the same
		// URL without it; that URL is then served.
		assertEquals(app + "/page?a=1", location(app + "/page?a=1&CertificateKey=k", cookie));
		assertPage(app + "/page?a=1", cookie, "/page");
		// a cookie edited by the client is not taken
		assertEquals(ssoUrl + "/login?url=" + encode(app + "/page"), location(app + "/page", cookie.replace("u1", "u2")));
	}

	@Test
	public void logoutRemovesCookieAndGoesToLogoutPage() throws IOException {
		HttpURLConnection logout = get(app + "/page?a=1&logout=1&CertificateKey=k", cookie("UserId=u1&EmpId=e1&LoginType=1"));
		// The return URL loses both logout and CertificateKey:
		// app/page?a=1&logout=1&CertificateKey=k gives url=app/page?a=1.
		assertEquals(ssoUrl + "/logout?url=" + encode(app + "/page?a=1"), location(logout));
		assertCookieRemoved(logout);
	}

	@Test
	public void deniedTicketGoesToErrorPage() throws Exception {
		// The error page carries the return URL and, as LoginUrl, the SSO server's /dead/login
		// address.
		String errorPage = ssoUrl + "/error?url=" + encode(app + "/page") + "&LoginUrl=" + encode(ssoUrl + "/dead/login");
		// The server answers the ticket "bogus" with code 1001, and the space in the message is
		// encoded as '+'.
		assertEquals(errorPage + "&ErrorCode=1001&ErrorMsg=Unknown+ticket", location(app + "/page?CertificateKey=bogus", null));

		HttpURLConnection denied = get(app + "/page", storedCookie(context, "{\"ErrorCode\":\"1002\",\"ErrorMsg\":\"Locked\"}"));
		assertEquals(errorPage + "&ErrorCode=1002&ErrorMsg=Locked", location(denied));
		// A status ticket read from the cookie also removes that cookie.
		assertCookieRemoved(denied);

		TicketVerifier ticketVerifier = context.getBean(TicketVerifier.class);
		// With expiry checks on, a freshly issued ticket fails with 9004. The finally block
		// restores the shared bean so that later tests still accept tickets.
		ticketVerifier.setIgnoreExpiredTicket(false);
		try {
			assertTrue(location(login("UserId=u1&EmpId=e1&LoginType=1", app + "/page"), null).startsWith(errorPage + "&ErrorCode=9004&ErrorMsg=Sso+ticket+expired"));
		} finally {
			ticketVerifier.setIgnoreExpiredTicket(true);
		}
	}

	@Test
	public void unusableUrlTicketGoesToLogin() throws IOException {
		String loginPage = ssoUrl + "/login?url=" + encode(app + "/page");
		// LoginType 4 has neither the employee bit (1) nor the partner bit (2), so the ticket
		// cannot be used and the user is sent back to login.
		assertEquals(loginPage, location(login("UserId=u1&EmpId=e1&LoginType=4", app + "/page"), null));
		// An employee ticket without an EmpId cannot be used either.
		assertEquals(loginPage, location(login("UserId=u1&LoginType=1", app + "/page"), null));
		// The broken server answers "malformed" with 200 and a body that is not JSON. That is a
		// format error, and the user goes to that server's /dead/login.
		assertEquals(brokenSsoUrl + "/dead/login?url=" + encode(brokenApp + "/page"), location(brokenApp + "/page?CertificateKey=malformed", null));
	}

	@Test
	public void unreachableSsoServerGoesToErrorPage() throws IOException {
		// A refused connection counts as a crashed server, which gives code 9999.
		assertTrue(location(deadApp + "/page?CertificateKey=k", null).startsWith(deadSsoUrl + "/error?url=" + encode(deadApp + "/page")
				+ "&LoginUrl=" + encode(deadSsoUrl + "/dead/login") + "&ErrorCode=9999&ErrorMsg=Sso+server+crashed"));
		// For any other ticket, the broken server answers 500; this also gives 9999, with its own
		// message.
		assertTrue(location(brokenApp + "/page?CertificateKey=k", null).contains("&ErrorCode=9999&ErrorMsg=Failed+to+decript+ssoTicket"));
	}

	@Test
	public void firstReachableCandidateOrPlainUrlOrNothing() throws Exception {
		assertTrue(location(app + "/page", null).startsWith(ssoUrl + "/login?"));
		// With no login candidate answering, the page used is the SSO server's /dead/login.
		assertTrue(location(deadApp + "/page", null).startsWith(deadSsoUrl + "/dead/login?"));

		// Maps logout to a page name that has no URL. The request below, with logout=1, then
		// reaches the servlet instead of being redirected. The stored cookie gives it a login
		// ticket, so it gets as far as the logout step.
		deadContext.getBean(UrlPattern.class).setPatterns(Collections.singletonMap("logout", "ssoNowhere"));
		assertPage(deadApp + "/page?logout=1", storedCookie(deadContext, "{\"LoginType\":\"1\",\"UserId\":\"u1\",\"EmpId\":\"e1\"}"), "/page");
	}

	@Test
	public void badSetupFailsAtStart() throws Exception {
		IasHaPageManager haPageManager = new IasHaPageManager();
		haPageManager.setHttpExecutors(Collections.<String, HttpExecutor> singletonMap("normalHttpExecutor", new BaseHttpExecutor()));
		// The HA manager's init needs both named executors, and its message names the missing one.
		assertTrue(assertThrows(WebFilterException.class, haPageManager::init).getMessage().endsWith("adHttpExecutor"));

		haPageManager.setUrlDestinations(Collections.singletonMap("ssoError", ssoUrl + "/error"));
		BasePageDispatcher pageDispatcher = new BasePageDispatcher();
		pageDispatcher.setHaPageManager(haPageManager);
		// Dispatcher init fails, naming ssoLogin, the page its HA manager has no URL for.
		assertTrue(assertThrows(WebFilterException.class, pageDispatcher::init).getMessage().endsWith("ssoLogin"));
	}

	@Test
	public void pageUrlWithoutHa() throws Exception {
		BasePageManager pageManager = context.getBean(BasePageManager.class);
		assertEquals(ssoUrl + "/login", pageManager.getUrl("ssoLogin"));
		// An empty name, a name absent from the plain destinations and a name mapped to an empty
		// URL all throw instead of returning a URL.
		assertThrows(WebFilterException.class, () -> pageManager.getUrl(""));
		assertThrows(WebFilterException.class, () -> pageManager.getUrl("ssoAdLogin"));
		pageManager.setUrlDestinations(Collections.singletonMap("ssoLogin", ""));
		assertThrows(WebFilterException.class, () -> pageManager.getUrl("ssoLogin"));
	}
}

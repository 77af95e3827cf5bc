// Stand-in for the SSO server, a sign-in service that can't be had here: a plain stand-in, on
// loopback, with tickets kept in memory, that serves the pages the filter sends users to and asks.
package com.telrara.ias.sso.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Pages: /login (keeps the given UserId, EmpId and LoginType as a ticket under a new key and
 * sends the user back to url with CertificateKey=key; a form when none is given), /adLogin (a 302
 * to /login), /verifyTicket?ticket=key (the kept ticket as JSON, or a status ticket), /error and
 * /logout. Every other path is 404.
 */
public class StandInSsoServer {
	private static final String[] TICKET_ATTRIBUTES = { "UserId", "EmpId", "LoginType" };

	private final Map<String, Map<String, String>> tickets = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	private final ObjectMapper objectMapper = new ObjectMapper();
	private final HttpServer server;

	public StandInSsoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> parameters = new HashMap<String, String>();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			String[] pair = parameter.split("=", 2);
			parameters.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8"));
		}

		if ("/login".equals(path)) {
			login(exchange, parameters);
		} else if ("/adLogin".equals(path)) {
			redirect(exchange, "/login" + (query == null ? "" : "?" + query));
		} else if ("/verifyTicket".equals(path)) {
			Map<String, String> ticket = tickets.get(parameters.get("ticket"));
			if (ticket == null) {
				ticket = new TreeMap<String, String>();
				ticket.put("ErrorCode", "1001");
				ticket.put("ErrorMsg", "Unknown ticket");
			}
			send(exchange, 200, "application/json", objectMapper.writeValueAsString(ticket));
		} else if ("/error".equals(path)) {
			send(exchange, 200, "text/plain", "SSO error page\nErrorCode: " + parameters.get("ErrorCode") + "\nErrorMsg: " + parameters.get("ErrorMsg")
					+ "\nLoginUrl: " + parameters.get("LoginUrl") + "\nurl: " + parameters.get("url") + "\n");
		} else if ("/logout".equals(path)) {
			send(exchange, 200, "text/plain", "SSO logout page: you are logged out.\nurl: " + parameters.get("url") + "\n");
		} else {
			send(exchange, 404, "text/plain", "Not found: " + path + "\n");
		}
	}

	private void login(HttpExchange exchange, Map<String, String> parameters) throws IOException {
		String url = parameters.get("url");
		Map<String, String> ticket = new TreeMap<String, String>();
		for (String name : TICKET_ATTRIBUTES) {
			String value = parameters.get(name);
			if (value != null && !value.isEmpty()) {
				ticket.put(name, value);
			}
		}
		if (ticket.isEmpty() || url == null) {
			String hiddenUrl = url == null ? "" : url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
			send(exchange, 200, "text/html", "<html><body><h1>SSO login</h1><form action=\"/login\">"
					+ "<input type=\"hidden\" name=\"url\" value=\"" + hiddenUrl + "\">"
					+ "<p>UserId <input name=\"UserId\"></p><p>EmpId <input name=\"EmpId\"></p>"
					+ "<p>LoginType <select name=\"LoginType\"><option value=\"1\">1 employee</option><option value=\"2\">2 partner</option></select></p>"
					+ "<button>Log in</button></form></body></html>");
			return;
		}
		String key = UUID.randomUUID().toString();
		tickets.put(key, ticket);
		redirect(exchange, url + (url.contains("?") ? "&" : "?") + "CertificateKey=" + key);
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}

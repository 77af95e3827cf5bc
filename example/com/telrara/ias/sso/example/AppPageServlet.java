package com.telrara.ias.sso.example;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The example app's pages: each says which path was asked, and by whom when the container knows.
 */
public class AppPageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().println("App page " + request.getRequestURI() + (request.getRemoteUser() == null ? "" : " for " + request.getRemoteUser()));
	}
}

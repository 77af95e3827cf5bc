/*
 * Runs the example end to end. It starts a StandInSsoServer on sso.port (default 8081) and points
 * the sso.url system property at it unless one was already given. It then builds the Spring
 * context from sso-example.xml, starts the web app on app.port (default 8080) and blocks until the
 * app stops. The property must be set before the context is built, because the context reads the
 * SSO address when it is built; the tests' separate per-context URLs show this.
 */
package com.telrara.ias.sso.example;

import com.telrara.ias.sso.server.StandInSsoServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the stand-in SSO server (port: sso.port, 8081) and the example web app (port: app.port,
 * 8080) under /app, whose filter runs IasSsoFilter as wired in sso-example.xml.
 */
public class ExampleMain {
	public static void main(String[] args) throws Exception {
		int ssoPort = Integer.getInteger("sso.port", 8081);
		// The instance is not kept; once constructed, it already answers requests.
		new StandInSsoServer(ssoPort);
		if (System.getProperty("sso.url") == null) {
			System.setProperty("sso.url", "http://localhost:" + ssoPort);
		}
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("sso-example.xml");
		// Closes the Spring context when the JVM exits, since main only returns after the app
		// server stops.
		context.registerShutdownHook();
		Server app = startApp(Integer.getInteger("app.port", 8080), context);
		System.out.println("SSO server: http://localhost:" + ssoPort + "/  app: " + app.getURI());
		app.join();
	}

	/**
	 * The web app on loopback under /app. Its /intranet/* pages ask for HTTP Basic login (user and
	 * password "alice"), so that the container reports a remote user there.
	 */
	public static Server startApp(int port, ApplicationContext context) throws Exception {
		// Listens on loopback only. Port 0 takes a free port, which the tests read back through
		// getURI.
		Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		ServletContextHandler handler = new ServletContextHandler(server, "/app", ServletContextHandler.SECURITY);
		// Mapped for REQUEST dispatches only, so forwards and includes do not run the filter a
		// second time.
		handler.addFilter(new FilterHolder(new WebFilterFrameworkFilter(context)), "/*", EnumSet.of(DispatcherType.REQUEST));
		handler.addServlet(AppPageServlet.class, "/*");

		UserStore users = new UserStore();
		users.addUser("alice", Credential.getCredential("alice"), new String[] { "user" });
		HashLoginService loginService = new HashLoginService("example");
		loginService.setUserStore(users);
		ConstraintMapping intranet = new ConstraintMapping();
		intranet.setPathSpec("/intranet/*");
		// Only callers in role "user" pass. setAuthenticate(true) makes the container demand
		// credentials; the path spec is relative to /app.
		Constraint userLogin = new Constraint(Constraint.__BASIC_AUTH, "user");
		userLogin.setAuthenticate(true);
		intranet.setConstraint(userLogin);
		ConstraintSecurityHandler security = (ConstraintSecurityHandler) handler.getSecurityHandler();
		security.setLoginService(loginService);
		security.setAuthenticator(new BasicAuthenticator());
		security.addConstraintMapping(intranet);

		// Started before returning, so callers can read the bound port from getURI at once.
		server.start();
		return server;
	}
}

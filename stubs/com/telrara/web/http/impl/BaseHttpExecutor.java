// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.http.impl;

import com.telrara.web.http.HttpException;
import com.telrara.web.http.HttpExecutor;
import com.telrara.web.http.HttpResponse;
import com.telrara.web.http.HttpStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StreamUtils;

/**
 * An HTTP GET through the JDK's connection. Redirects are not followed, so that a 302 is seen as
 * it is; a failed connection is an HttpException.
 */
public class BaseHttpExecutor implements HttpExecutor {
	private static final int TIMEOUT_MILLIS = 5000;

	@Override
	public HttpResponse execute(String url) throws HttpException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			int statusCode = connection.getResponseCode();
			InputStream body = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			try {
				return new HttpResponse(new HttpStatus(statusCode), body == null ? "" : StreamUtils.copyToString(body, StandardCharsets.UTF_8));
			} finally {
				if (body != null) {
					body.close();
				}
			}
		} catch (IOException e) {
			throw new HttpException("failed to connect|url=" + url + "|cause=" + e, e);
		}
	}

	/**
	 * Nothing is left open: execute reads and closes each response itself.
	 */
	@Override
	public void close() throws HttpException {
	}
}

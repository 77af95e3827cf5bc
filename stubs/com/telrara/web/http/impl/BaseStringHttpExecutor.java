// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.http.impl;

import com.telrara.web.http.HttpException;
import com.telrara.web.http.HttpExecutor;
import com.telrara.web.http.HttpResponse;
import com.telrara.web.http.StringHttpExecutor;

/**
 * An HTTP GET whose answer is the body of a 2xx response; any other status is an HttpException.
 */
public class BaseStringHttpExecutor implements StringHttpExecutor {
	private final HttpExecutor httpExecutor = new BaseHttpExecutor();

	@Override
	public String execute(String url) throws HttpException {
		HttpResponse httpResponse = httpExecutor.execute(url);
		int statusCode = httpResponse.getStatus().getStatusCode();
		if (statusCode < 200 || statusCode >= 300) {
			throw new HttpException("unexpected http status|statusCode=" + statusCode + "|url=" + url);
		}
		return httpResponse.getBody();
	}

	@Override
	public void close() throws HttpException {
		httpExecutor.close();
	}
}

// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.http;

/**
 * Sends an HTTP GET and answers with the body of a successful response.
 */
public interface StringHttpExecutor {
	String execute(String url) throws HttpException;

	void close() throws HttpException;
}

// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.http;

public class HttpStatus {
	private final int statusCode;

	public HttpStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

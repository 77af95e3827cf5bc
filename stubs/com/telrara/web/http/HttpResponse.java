// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.http;

public class HttpResponse {
	private final HttpStatus status;
	private final String body;

	public HttpResponse(HttpStatus status, String body) {
		this.status = status;
		this.body = body;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public String getBody() {
		return body;
	}
}

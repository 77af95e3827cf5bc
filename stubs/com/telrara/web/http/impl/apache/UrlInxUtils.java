// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.http.impl.apache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlInxUtils {
	/**
	 * Query text "k=v&k2=v2", names and values URL-encoded in the given charset, in the map's
	 * order; a null value is written as an empty one.
	 */
	public static String encode(Map<String, String> parameters, String encoding) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(parameter.getKey(), encoding)).append('=');
				if (parameter.getValue() != null) {
					query.append(URLEncoder.encode(parameter.getValue(), encoding));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("unsupported encoding|encoding=" + encoding, e);
		}
		return query.toString();
	}
}

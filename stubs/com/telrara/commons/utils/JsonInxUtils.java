// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.commons.utils;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON text to objects and back, through Jackson.
 */
public class JsonInxUtils {
	private static final ObjectMapper objectMapper = new ObjectMapper();

	public static <T> T readAsObject(String json, TypeReference<T> typeReference) throws TransformException {
		try {
			return objectMapper.readValue(json, typeReference);
		} catch (IOException e) {
			throw new TransformException("failed to read json|json=" + json, e);
		}
	}

	public static <T> T readAsObject(String json, Class<T> type) throws TransformException {
		try {
			return objectMapper.readValue(json, type);
		} catch (IOException e) {
			throw new TransformException("failed to read json|json=" + json, e);
		}
	}

	public static String writeAsString(Object object) throws TransformException {
		try {
			return objectMapper.writeValueAsString(object);
		} catch (IOException e) {
			throw new TransformException("failed to write json|object=" + object, e);
		}
	}
}

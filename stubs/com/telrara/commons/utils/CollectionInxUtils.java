// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.commons.utils;

import java.util.HashMap;
import java.util.Map;

public class CollectionInxUtils {
	/**
	 * A shallow copy: a new map holding the same keys and values.
	 */
	public static Map<String, Object> cloneMap(Map<String, Object> map) {
		return new HashMap<String, Object>(map);
	}
}

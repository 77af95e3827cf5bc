// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.base.model;

import java.util.Map;

/**
 * Data held as named attributes.
 */
public interface AttributeDataUnit {
	Map<String, Object> getAttributes();

	void putAllAttributes(Map<String, Object> attributes);

	void put(String attrName, Object data);
}

// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.servlet.filter.impl;

import com.telrara.web.servlet.filter.ReturnModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseReturnModel implements ReturnModel {
	private String type;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Object get(String key) {
		return values.get(key);
	}

	@Override
	public void put(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return "BaseReturnModel [type=" + type + ", values=" + values + "]";
	}
}

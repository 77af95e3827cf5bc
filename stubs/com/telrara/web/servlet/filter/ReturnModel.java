// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.servlet.filter;

/**
 * What a web filter executor asks the framework to do with the request: a type and its values. A
 * model with no type lets the request go on.
 */
public interface ReturnModel {
	/**
	 * Ask for the same URL again, query included.
	 */
	String TYPE_RELOAD = "_type_reload";

	String getType();

	void setType(String type);

	Object get(String key);

	void put(String key, Object value);
}

// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.base;

/**
 * A bean with a start and a stop step, run by its container.
 */
public interface Lifecycleable {
	void init() throws Exception;

	void destroy() throws Exception;
}

// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.web.servlet.filter.executor.impl;

import com.telrara.web.servlet.filter.ReturnModel;
import com.telrara.web.servlet.filter.WebFilterException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Base of the executors that are Spring beans, their fields filled by Spring.
 */
public abstract class SpringFilterExecutor {
	public abstract ReturnModel executeFilter(ServletRequest servletRequest, ServletResponse servletResponse)
			throws WebFilterException, IOException, ServletException;
}

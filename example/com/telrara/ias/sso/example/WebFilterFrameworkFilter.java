/*
 * Turns the Spring bean annotated @WebFilterExecutor into a servlet filter. Each request goes to
 * that executor, and the type of the ReturnModel it returns decides the outcome. The response
 * either redirects to the URL stored in the model, redirects to the request's own full URL, or
 * passes the request down the chain.
 */
package com.telrara.ias.sso.example;

import com.telrara.commons.utils.ServletInxUtils;
import com.telrara.web.servlet.filter.ReturnModel;
import com.telrara.web.servlet.filter.WebFilterException;
import com.telrara.web.servlet.filter.annotation.WebFilterExecutor;
import com.telrara.web.servlet.filter.executor.impl.SpringFilterExecutor;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;

/**
 * The web filter framework's part: runs the @WebFilterExecutor bean for each request and carries
 * out the ReturnModel it gives.
 */
public class WebFilterFrameworkFilter implements Filter {
	private final SpringFilterExecutor executor;

	public WebFilterFrameworkFilter(ApplicationContext context) {
		// Takes the first annotated bean in the map's order and casts it. With no such bean,
		// next() throws and the filter cannot be built.
		this.executor = (SpringFilterExecutor) context.getBeansWithAnnotation(WebFilterExecutor.class).values().iterator().next();
	}

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		ReturnModel returnModel;
		try {
			returnModel = executor.executeFilter(request, response);
		} catch (WebFilterException e) {
			// Wrapped so that the container treats an executor failure as a servlet failure.
			throw new ServletException(e);
		}
		// A reload sends the browser to the same URL, query included, so the repeated request
		// carries any cookie set on this response.
		if ("_type_redirect".equals(returnModel.getType())) {
			((HttpServletResponse) response).sendRedirect((String) returnModel.get("com.telrara.web.servlet.filter.returnModel.redirectUrl"));
		} else if (ReturnModel.TYPE_RELOAD.equals(returnModel.getType())) {
			((HttpServletResponse) response).sendRedirect(ServletInxUtils.getRequestURL(request));
		} else {
			// Only a model of any other type lets the request reach the servlet.
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
	}
}

/*
 * Servlet that forwards each request to the view page set by the viewUrl init parameter.
 */
package com.callaria.live.web;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewTemplate extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private String viewUrl;

	public void init(ServletConfig config) {
		viewUrl = config.getInitParameter("viewUrl");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Resolution order: the viewId query parameter first, then a viewId request attribute such
		// as a forwarding servlet sets, else an empty string.
		String viewId = request.getParameter("viewId");
		if (viewId == null) {
			viewId = (request.getAttribute("viewId") == null ? "" : request.getAttribute("viewId").toString());
		}

		// The forward carries the original request's parameters and attributes along.
		request.getRequestDispatcher(viewUrl).forward(request, response);

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);

	}

}

/*
 * Servlet that turns the component named by the id parameter into a temporary view, then forwards
 * to the configured view template with that view's id.
 */
package com.callaria.live.web;

import com.callaria.live.project.ProjectManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentTemplate extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private String viewTemplateUrl;
	private Log logger = LogFactory.getLog(ComponentTemplate.class);

	/**
	 * The target template path comes only from the viewTemplateUrl init parameter, read once at
	 * startup.
	 */
	public void init(ServletConfig config) {
		viewTemplateUrl = config.getInitParameter("viewTemplateUrl");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String componentId = request.getParameter("id");
		// The id parameter is passed on as given, even when it is absent.
		String viewId = ProjectManager.getInstance().createTempViewFromComponent(componentId);
		if (logger.isDebugEnabled()) {
			logger.debug("接收到请求，componentTemplate ID:" + componentId + ",View ID:" + viewId);
		}

		// The view id goes both into a request attribute and into the forwarded query string, so
		// the target can read it either way.
		request.setAttribute("viewId", viewId);
		request.getRequestDispatcher(viewTemplateUrl + "?viewId=" + viewId).forward(request, response);

	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);

	}

}

/*
 * When the web application starts, this listener passes its ServletContext to
 * WebInstance.init_ByCotext.
 */
package org.s3.script.web;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WebInstanceCallback implements ServletContextListener {
	public void init_ByCotext(ServletContext aContext) {
		WebInstance.init_ByCotext(aContext);
	}

	@Override
	public void contextInitialized(ServletContextEvent aEvent) {
		init_ByCotext(aEvent.getServletContext());
	}
}

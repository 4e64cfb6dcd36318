package org.s3.script.web;

import javax.servlet.ServletContext;

public class WebInstanceCallback {
	public void init_ByCotext(ServletContext aContext) {
		WebInstance.init_ByCotext(aContext);
	}
}

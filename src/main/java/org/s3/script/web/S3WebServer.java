/*
 * Starts the web application in an embedded Jetty: java ... S3WebServer [port] [webroot], by default
 * port 8080 and src/main/webapp, whose WEB-INF/web.xml registers the servlets, filter and listener.
 */
package org.s3.script.web;

import org.eclipse.jetty.ee8.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;

public class S3WebServer {

	public static Server start(int aPort, String aWebRoot) throws Exception {
		Server result = new Server(aPort);
		WebAppContext fContext = new WebAppContext();
		fContext.setContextPath("/");
		fContext.setWar(aWebRoot);
		result.setHandler(fContext);
		result.start();
		return result;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "src/main/webapp").join();
	}
}

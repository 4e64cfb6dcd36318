/*
 * URLClassLoader subclass whose addURL_AddPath makes the protected addURL public, so jars or
 * directories can be added after the loader is built.
 */
package org.brilelia.utils;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

public class URLClassLoader_AddPath extends URLClassLoader
{

	public URLClassLoader_AddPath(URL[] urls, ClassLoader parent,
			URLStreamHandlerFactory factory)
	{
		super(urls, parent, factory);
	}

	public URLClassLoader_AddPath(URL[] urls, ClassLoader parent)
	{
		super(urls, parent);
	}

	public URLClassLoader_AddPath(URL[] urls)
	{
		super(urls);
	}

	public void addURL_AddPath(URL url)
	{
		super.addURL(url);
	}
}

/*
 * Filters resource names by extension: a name passes when it ends with a dot plus any listed
 * extension, so "a.properties" passes for "properties"; matching is case-sensitive.
 */
package org.brilelia.utils;

public class PackageFileFilter_Ext implements PackageUtil.IPackageFileFilter
{
	private String[] fExt;

	public PackageFileFilter_Ext(String aName)
	{
		fExt = new String[]{aName};

	}

	public PackageFileFilter_Ext(String[] aNames)
	{
		fExt = aNames;
	}

	@Override
	public boolean doFilter(String aName)
	{
		if (aName == null)
			return false;
		for (String fExtItem : fExt)
		{
			if (fExtItem == null)
				continue;
			if (aName.endsWith(".".concat(fExtItem)))
				return true;
		}
		return false;
	}
}

package com.obtelor.android.project.readKids.service.trend;

/**
 * One hot application: icon image, title and the page it opens.
 */
public class HotNewsBean
{
	private String icon;
	private String title;
	private String url;

	public String getIcon() { return icon; }

	public String getTitle() { return title; }

	public String getUrl() { return url; }
}

package com.obtelor.android.project.readKids.service.trend;

/**
 * One ad: url is the image, redirecturl the page opened on a tap.
 */
public class AdvertisementBean
{
	private String adsno;
	private String url;
	private String redirecturl;

	public String getAdsno() { return adsno; }

	public String getUrl() { return url; }

	public String getRedirecturl() { return redirecturl; }
}

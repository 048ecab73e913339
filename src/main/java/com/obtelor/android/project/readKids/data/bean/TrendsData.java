/*
 * Gson bean for one feed item. typeid and share are ints, so a missing key reads as 0 and the item
 * then counts as not shareable, since sharing needs share equal to 1. The other fields stay null
 * when absent.
 */
package com.obtelor.android.project.readKids.data.bean;

import java.util.Date;

/**
 * One trend of the feed; share is 1 when it may be shared.
 */
public class TrendsData {
	private String trendsno;
	private String icon;
	private String title;
	private String content;
	private Date datetime;
	private String url;
	private int typeid;
	private String typename;
	private int share;

	public String getTrendsno() { return trendsno; }

	public String getIcon() { return icon; }

	public String getTitle() { return title; }

	public String getContent() { return content; }

	public Date getDatetime() { return datetime; }

	public String getUrl() { return url; }

	public int getTypeid() { return typeid; }

	public String getTypename() { return typename; }

	public int getShare() { return share; }
}

package com.obtelor.android.project.readKids.data.bean;

import java.util.List;

/**
 * A page of trends with the cursors for the next page.
 */
public class Trends {
	private List<TrendsData> trendslist;
	private int baseindex;
	private int cityindex;

	public List<TrendsData> getTrendslist() { return trendslist; }

	public int getBaseindex() { return baseindex; }

	public int getCityindex() { return cityindex; }
}

/*
 * One trend type: a numeric id and its type name.
 */
package com.obtelor.android.project.readKids.service.trend;

public class TrendTypeBean
{
	private int id;
	private String typename;

	public int getId() { return id; }

	public String getTypename() { return typename; }
}

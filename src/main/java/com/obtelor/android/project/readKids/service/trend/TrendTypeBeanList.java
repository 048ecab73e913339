/*
 * Holds the list of trend types that Gson fills from the list field of the trend type reply.
 */
package com.obtelor.android.project.readKids.service.trend;

import java.util.List;

public class TrendTypeBeanList
{
	private List<TrendTypeBean> list;

	public List<TrendTypeBean> getList()
	{
		return list;
	}

	public void setList(List<TrendTypeBean> list)
	{
		this.list = list;
	}
}

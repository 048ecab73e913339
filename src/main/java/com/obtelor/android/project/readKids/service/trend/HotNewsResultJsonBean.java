/*
 * Result wrapper that holds the hot application list under applicationHotList.
 */
package com.obtelor.android.project.readKids.service.trend;

import java.util.List;

public class HotNewsResultJsonBean
{
	private List<HotNewsBean> applicationHotList;

	public List<HotNewsBean> getApplicationHotList() { return applicationHotList; }
}

/*
 * Result wrapper that holds the advertisement list under the key adslist.
 */
package com.obtelor.android.project.readKids.service.trend;

import java.util.List;

public class AdvertisementResultJsonBean
{
	private List<AdvertisementBean> adslist;

	public List<AdvertisementBean> getAdslist() { return adslist; }
}

/*
 * One row of the alarm table; WebCamCamerasDb fills each field from its matching column.
 */
package com.cms.iermu.database;

/**
 * 报警记录表的一行。
 */
public class AlminfoRow {
	public long _id;
	public String alm_time;
	public String dvr_name;
	public String alm_event;
	public String alm_ch_name;
	public String rec_flag;
	public String natid;
	public String rec_time;
	public String alm_ch;
}

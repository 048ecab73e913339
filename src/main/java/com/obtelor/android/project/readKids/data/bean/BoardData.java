/*
 * Gson-filled description of one web app board: icon, title, link, description, a delete flag, a
 * list order, update time and the function and type ids. Int fields read 0 when their key is
 * missing, so a board without typeid is not type 1.
 */
package com.obtelor.android.project.readKids.data.bean;

import java.util.Date;

/**
 * One web app; typeid 1 is an in-app function, funcid 1 the cloud video.
 */
public class BoardData {
	private String icon;
	private String title;
	private String url;
	private String description;
	private int deleteflag;
	private int listorder;
	private Date updatetime;
	private int funcid;
	private int typeid;

	public String getIcon() { return icon; }

	public String getTitle() { return title; }

	public String getUrl() { return url; }

	public String getDescription() { return description; }

	public int getDeleteflag() { return deleteflag; }

	public int getListorder() { return listorder; }

	public Date getUpdatetime() { return updatetime; }

	public int getFuncid() { return funcid; }

	public int getTypeid() { return typeid; }
}

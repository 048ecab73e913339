/*
 * Plain holder of one group's setting: the gourpjid, the ownerjid and an isShield flag, read and
 * written through getters and setters with no logic of its own.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 *  群设置
 */
public class GroupSettingModel {

	private String gourpjid;

	private String ownerjid;

	/**
	 * Boxed, so it stays null until set; unboxing getIsShield() on an object built by the first
	 * two constructors throws NullPointerException.
	 */
	private Boolean isShield;

	public GroupSettingModel() {

	}

	public GroupSettingModel(String gourpjid) {
		this.gourpjid = gourpjid;
	}

	public GroupSettingModel(String gourpjid, String ownerjid, Boolean isShield) {
		this.gourpjid = gourpjid;
		this.ownerjid = ownerjid;
		this.isShield = isShield;
	}

	public String getGourpjid() {
		return gourpjid;
	}

	public void setGourpjid(String gourpjid) {
		this.gourpjid = gourpjid;
	}

	public String getOwnerjid() {
		return ownerjid;
	}

	public void setOwnerjid(String ownerjid) {
		this.ownerjid = ownerjid;
	}

	public Boolean getIsShield() {
		return isShield;
	}

	public void setIsShield(Boolean isShield) {
		this.isShield = isShield;
	}

}

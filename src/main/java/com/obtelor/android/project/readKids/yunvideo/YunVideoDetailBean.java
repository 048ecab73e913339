/*
 * Carries one video of a category as parsed from the getVideoList reply. The shareid and uk values
 * are what the detail list passes to the play screen when a row is tapped; the other fields are
 * plain text.
 */
package com.obtelor.android.project.readKids.yunvideo;

public class YunVideoDetailBean {

	private String angleofview;
	private String intro;
	private String shareid;
	private String uk;
	private String videogroupname;
	
	public String getAngleofview() {
		return angleofview;
	}

	public void setAngleofview(String angleofview) {
		this.angleofview = angleofview;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getShareid() {
		return shareid;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public String getUk() {
		return uk;
	}

	public void setUk(String uk) {
		this.uk = uk;
	}

	public String getVideogroupname() {
		return videogroupname;
	}

	public void setVideogroupname(String videogroupname) {
		this.videogroupname = videogroupname;
	}
}

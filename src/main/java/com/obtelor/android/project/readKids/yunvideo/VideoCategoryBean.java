package com.obtelor.android.project.readKids.yunvideo;

/**
 * One cloud video category, filled by Gson; videogrouppic is the image URL.
 */
public class VideoCategoryBean {

	private int id;
	private String videogroupname;
	private String videogrouppic;
	private String intro;

	public int getId() { return id; }

	public String getVideogroupname() { return videogroupname; }

	public String getVideogrouppic() { return videogrouppic; }

	public String getIntro() { return intro; }
}

/*
 * Holds one trend item, built from a TrendsData by trendsDataToModel or rebuilt from a Parcel, and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order. id is not parcelled and comes back null. The share flag travels as an
 * int, 1 for true and 0 for false.
 */
package com.obtelor.android.project.readKids.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtelor.android.project.readKids.data.bean.TrendsData;

import java.util.Date;

public class TrendModel implements Parcelable {


    /**
     * Filled only by the constructors and setId; neither the conversion nor parcelling touches it.
     */
    private Long id;
    private String no_id;//编号
    private String icon;//图标
    private String title;//标题
    private String content;//内容
    private Date time;//时间
    private String url;//内容url
    private String owner_jid; //所属jid
    private String baseindex;
    private String cityindex;
    private Integer typeid;
    private String typename;
    private Boolean share;


    public TrendModel() {

    }

    public TrendModel(Long id) {
        this.id = id;
    }

    public TrendModel(Long id, String no_id, String icon, String title, String content, Date time, String url, String owner_jid, String baseindex, String cityindex, Integer typeid, String typename, Boolean share) {
        this.id = id;
        this.no_id = no_id;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.time = time;
        this.url = url;
        this.owner_jid = owner_jid;
        this.baseindex = baseindex;
        this.cityindex = cityindex;
        this.typeid = typeid;
        this.typename = typename;
        this.share = share;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNo_id() {
        return no_id;
    }

    public void setNo_id(String no_id) {
        this.no_id = no_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOwner_jid() {
        return owner_jid;
    }

    public void setOwner_jid(String owner_jid) {
        this.owner_jid = owner_jid;
    }

    public String getBaseindex() {
        return baseindex;
    }

    public void setBaseindex(String baseindex) {
        this.baseindex = baseindex;
    }

    public String getCityindex() {
        return cityindex;
    }

    public void setCityindex(String cityindex) {
        this.cityindex = cityindex;
    }

    public Integer getTypeid() {
        return typeid;
    }

    public void setTypeid(Integer typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public Boolean getShare() {
        return share;
    }

    public void setShare(Boolean share) {
        this.share = share;
    }

    /**
     * Copies content, icon, trendsno (into no_id), datetime, title, url, typeid and typename.
     * owner_jid, baseindex, cityindex and id stay null. share becomes true only when the source
     * value equals 1, so both 0 and 2 give false.
     */
    public static TrendModel trendsDataToModel(TrendsData trendsData) {
        TrendModel trendModel = new TrendModel();
        trendModel.setContent(trendsData.getContent());
        trendModel.setIcon(trendsData.getIcon());
        trendModel.setNo_id(trendsData.getTrendsno());
        trendModel.setTime(trendsData.getDatetime());
        trendModel.setTitle(trendsData.getTitle());
        trendModel.setUrl(trendsData.getUrl());
        trendModel.setTypeid(trendsData.getTypeid());
        trendModel.setTypename(trendsData.getTypename());
        trendModel.setShare(trendsData.getShare() == 1 ? true : false);
        return trendModel;
    }

    /**
     * Reads in the same order writeToParcel writes: no_id, icon, title, content, time, url,
     * owner_jid, baseindex, cityindex, typeid, typename, share. Any change in one method needs the
     * matching change in the other.
     */
    public TrendModel(Parcel source) {
        this.no_id = source.readString();
        this.icon = source.readString();
        this.title = source.readString();
        this.content = source.readString();
        this.time = new Date(source.readLong());
        this.url = source.readString();
        this.owner_jid = source.readString();
        this.baseindex = source.readString();
        this.cityindex = source.readString();
        this.typeid = source.readInt();
        this.typename = source.readString();
        // Reverses the 1/0 encoding used by writeToParcel.
        this.share = source.readInt() == 1 ? true : false;
    }

    /**
     * Android uses this to recreate single instances and arrays from a Parcel.
     */
    public static Parcelable.Creator<TrendModel> CREATOR = new Parcelable.Creator<TrendModel>() {
        @Override
        public TrendModel[] newArray(int size) {
            return new TrendModel[size];
        }

        @Override
        public TrendModel createFromParcel(Parcel source) {
            return new TrendModel(source);
        }
    };

    /**
     * 0 means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(no_id);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(content);
        // Unlike NewWebAppModel there is no fallback for a null time. time, typeid and share must
        // all be non-null before parcelling, because they are dereferenced or unboxed here.
        dest.writeLong(time.getTime());
        dest.writeString(url);
        dest.writeString(owner_jid);
        dest.writeString(baseindex);
        dest.writeString(cityindex);
        dest.writeInt(typeid);
        dest.writeString(typename);
        dest.writeInt(share ? 1 : 0);
    }
}

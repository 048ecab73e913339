/*
 * Holds one web-app entry, filled either from a BoardData by trendsDataToModel or from a Parcel,
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. id is in neither, so an unparcelled copy always
 * has a null id. All other fields are set and read through plain accessors.
 */
package com.obtelor.android.project.readKids.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtelor.android.project.readKids.data.bean.BoardData;

import java.util.Date;

public class NewWebAppModel implements Parcelable {


    /**
     * Not set by trendsDataToModel and not parcelled; only the constructors and setId fill it.
     */
    private Long id;
    private String no_id;//编号
    private String icon;//图标
    private String title;//标题
    private String content;//内容
    private Date time;//时间
    private String owner_jid; //所属jid
    private String url;//url
    private String deleteflag;
    private String listorder;

    private String base_index;
    private String city_index;


    private Integer typeid;
    private Integer funcid;


    public NewWebAppModel() {

    }

    public NewWebAppModel(Long id) {
        this.id = id;
    }

    public NewWebAppModel(Long id, String no_id, String icon, String title, String content, Date time, String owner_jid, String url, String deleteflag, String listorder, String base_index, String city_index, Integer typeid, Integer funcid) {
        this.id = id;
        this.no_id = no_id;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.time = time;
        this.owner_jid = owner_jid;
        this.url = url;
        this.deleteflag = deleteflag;
        this.listorder = listorder;
        this.base_index = base_index;
        this.city_index = city_index;
        this.typeid = typeid;
        this.funcid = funcid;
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

    public String getOwner_jid() {
        return owner_jid;
    }

    public void setOwner_jid(String owner_jid) {
        this.owner_jid = owner_jid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeleteflag() {
        return deleteflag;
    }

    public void setDeleteflag(String deleteflag) {
        this.deleteflag = deleteflag;
    }

    public String getListorder() {
        return listorder;
    }

    public void setListorder(String listorder) {
        this.listorder = listorder;
    }

    public String getBase_index() {
        return base_index;
    }

    public void setBase_index(String base_index) {
        this.base_index = base_index;
    }

    public String getCity_index() {
        return city_index;
    }

    public void setCity_index(String city_index) {
        this.city_index = city_index;
    }

    public Integer getTypeid() {
        return typeid;
    }

    public void setTypeid(Integer typeid) {
        this.typeid = typeid;
    }

    public Integer getFuncid() {
        return funcid;
    }

    public void setFuncid(Integer funcid) {
        this.funcid = funcid;
    }

    /**
     * Copies icon, title, url, description (into content), the two flags, update time, funcid and
     * typeid. no_id, owner_jid, base_index, city_index and id stay null. A NumberFormatException
     * while reading deleteflag or listorder stores "0" for that field, so one failing value does
     * not abort the conversion.
     */
    public static NewWebAppModel trendsDataToModel(BoardData trendsData) {
        NewWebAppModel trendModel = new NewWebAppModel();
        trendModel.setIcon(trendsData.getIcon());
        trendModel.setTitle(trendsData.getTitle());
        trendModel.setUrl(trendsData.getUrl());
        trendModel.setContent(trendsData.getDescription());
        try {
            trendModel.setDeleteflag(String.valueOf(trendsData.getDeleteflag()));
        } catch (NumberFormatException e) {
            trendModel.setDeleteflag("0");
        }
        try {
            trendModel.setListorder(String.valueOf(trendsData.getListorder()));
        } catch (NumberFormatException e) {
            trendModel.setListorder("0");
        }
        trendModel.setTime(trendsData.getUpdatetime());

        trendModel.setFuncid(trendsData.getFuncid());
        trendModel.setTypeid(trendsData.getTypeid());
        return trendModel;
    }


    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: no_id, icon, title, content, time, url,
     * owner_jid, base_index, city_index, deleteflag, listorder, typeid, funcid. url comes before
     * owner_jid here, unlike the field order. Adding or moving a field needs the same change in
     * both methods, or every later value is read into the wrong field.
     */
    public NewWebAppModel(Parcel source) {
        this.no_id = source.readString();
        this.icon = source.readString();
        this.title = source.readString();
        this.content = source.readString();
        // writeToParcel always writes a time value, so this is never null after unparcelling.
        this.time = new Date(source.readLong());
        this.url = source.readString();
        this.owner_jid = source.readString();
        this.base_index = source.readString();
        this.city_index = source.readString();
        this.deleteflag = source.readString();
        this.listorder = source.readString();
        this.typeid = source.readInt();
        this.funcid = source.readInt();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static Parcelable.Creator<NewWebAppModel> CREATOR = new Parcelable.Creator<NewWebAppModel>() {
        @Override
        public NewWebAppModel[] newArray(int size) {
            return new NewWebAppModel[size];
        }

        @Override
        public NewWebAppModel createFromParcel(Parcel source) {
            return new NewWebAppModel(source);
        }
    };
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(no_id);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(content);
        // A null time is written as the current clock time. For example, an entry with no time
        // parcelled at some moment arrives with a Date equal to that moment rather than null.
        if (time == null) {
            dest.writeLong(System.currentTimeMillis());
        } else {
            dest.writeLong(time.getTime());
        }
        dest.writeString(url);
        dest.writeString(owner_jid);
        dest.writeString(base_index);
        dest.writeString(city_index);
        dest.writeString(deleteflag);
        dest.writeString(listorder);
        // writeInt unboxes typeid and funcid, so both must be non-null before the object is
        // parcelled.
        dest.writeInt(typeid);
        dest.writeInt(funcid);
    }
}

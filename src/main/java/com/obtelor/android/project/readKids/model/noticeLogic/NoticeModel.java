/*
 * Holds one notice and carries it across the AIDL boundary as a Parcelable. writeToParcel writes a
 * type flag, then thirteen strings as one array, then four ints as one array. CREATOR reads the
 * flag first to choose NoticeModelOffice or NoticeModel, then calls readFromParcel, which reads
 * the arrays back in the same order. The subclass overrides both methods and appends its own
 * fields after these, so a subclass instance survives the round trip.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知（收到的 sendORrcv=0，发出的 sendORrcv=1）。经 AIDL 传递，办公通知子类在 Parcel 中保留。
 */
public class NoticeModel implements Parcelable {

	private String id, body, fromJID, fromNickName, toName, createTime, mimeType, resPath, resPathThumb, resDuration;
	/** 自己对收到通知的状态："" 未读，<4 已读，"4" 已回复，"5" 已读未回复 */
	private String selfRRStatus = "", selfReplyYNE = "", selfReplyContent = "";
	private int sendORrcv, rcvCount, readCount, replyCount;

	public NoticeModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getResPath() {
		return resPath;
	}

	public void setResPath(String resPath) {
		this.resPath = resPath;
	}

	public String getResPathThumb() {
		return resPathThumb;
	}

	public void setResPathThumb(String resPathThumb) {
		this.resPathThumb = resPathThumb;
	}

	public String getResDuration() {
		return resDuration;
	}

	public void setResDuration(String resDuration) {
		this.resDuration = resDuration;
	}

	public String getSelfRRStatus() {
		return selfRRStatus;
	}

	public void setSelfRRStatus(String selfRRStatus) {
		this.selfRRStatus = selfRRStatus;
	}

	public String getSelfReplyYNE() {
		return selfReplyYNE;
	}

	public void setSelfReplyYNE(String selfReplyYNE) {
		this.selfReplyYNE = selfReplyYNE;
	}

	public String getSelfReplyContent() {
		return selfReplyContent;
	}

	public void setSelfReplyContent(String selfReplyContent) {
		this.selfReplyContent = selfReplyContent;
	}

	public int getSendORrcv() {
		return sendORrcv;
	}

	public void setSendORrcv(int sendORrcv) {
		this.sendORrcv = sendORrcv;
	}

	public int getRcvCount() {
		return rcvCount;
	}

	public void setRcvCount(int rcvCount) {
		this.rcvCount = rcvCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag must come first: CREATOR reads it before creating the object that reads the
		// rest.
		dest.writeInt(this instanceof NoticeModelOffice ? 1 : 0);
		// The array order fixes the indexes used in readFromParcel. A field added here needs the
		// matching index added there.
		dest.writeStringArray(new String[] { id, body, fromJID, fromNickName, toName, createTime, mimeType, resPath, resPathThumb, resDuration, selfRRStatus, selfReplyYNE, selfReplyContent });
		// The ints are written as one array. For example, sendORrcv 1, rcvCount 10, readCount 3
		// and replyCount 0 travel as {1, 10, 3, 0}.
		dest.writeIntArray(new int[] { sendORrcv, rcvCount, readCount, replyCount });
	}

	/**
	 * This must read in exactly the order writeToParcel wrote. The subclass reads its own part
	 * right after this returns.
	 */
	public void readFromParcel(Parcel in) {
		String[] s = in.createStringArray();
		id = s[0];
		body = s[1];
		fromJID = s[2];
		fromNickName = s[3];
		toName = s[4];
		createTime = s[5];
		mimeType = s[6];
		resPath = s[7];
		resPathThumb = s[8];
		resDuration = s[9];
		selfRRStatus = s[10];
		selfReplyYNE = s[11];
		selfReplyContent = s[12];
		int[] n = in.createIntArray();
		sendORrcv = n[0];
		rcvCount = n[1];
		readCount = n[2];
		replyCount = n[3];
	}

	public static final Parcelable.Creator<NoticeModel> CREATOR = new Parcelable.Creator<NoticeModel>() {
		@Override
		public NoticeModel createFromParcel(Parcel in) {
			// Only a flag of exactly 1 gives the office subclass; any other value gives a plain
			// NoticeModel.
			NoticeModel notice = in.readInt() == 1 ? new NoticeModelOffice() : new NoticeModel();
			notice.readFromParcel(in);
			return notice;
		}

		@Override
		public NoticeModel[] newArray(int size) {
			return new NoticeModel[size];
		}
	};
}

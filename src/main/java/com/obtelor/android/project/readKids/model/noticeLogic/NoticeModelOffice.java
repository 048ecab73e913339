/*
 * Adds the office or web notice fields to NoticeModel and extends its parcel format. After the
 * base fields it writes ten strings, the vote position and the options flattened into one string
 * array, and it reads them back in the same order. The flag NoticeModel writes first makes CREATOR
 * build this class, so these overrides run on both sides.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * 办公（网页）通知。msgtype: NORMAL, NEED_REPLY, VOTE, RESOURCE 及其组合；isRead 为 "" 表示未读。
 */
public class NoticeModelOffice extends NoticeModel {
	public String nickname, msgtype, title, noticeurl, replyurl, resourceurl, canshare;
	public String isReplyUrl = "false";
	public String isVote = "false";
	/**
	 * -1 is the starting value, before any vote position is set.
	 */
	public int votePositon = -1;
	public List<NoticeModelOfficeOption> options = new ArrayList<NoticeModelOfficeOption>();
	private String isRead = "";

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringArray(new String[] { nickname, msgtype, title, noticeurl, replyurl, resourceurl, canshare, isReplyUrl, isVote, isRead });
		dest.writeInt(votePositon);
		// Options are flattened into text and URL pairs. Two options give {text0, url0, text1,
		// url1}, and no options give an empty array.
		String[] opts = new String[options.size() * 2];
		for (int i = 0; i < options.size(); i++) {
			opts[2 * i] = options.get(i).opttext;
			opts[2 * i + 1] = options.get(i).opturl;
		}
		dest.writeStringArray(opts);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		String[] s = in.createStringArray();
		nickname = s[0];
		msgtype = s[1];
		title = s[2];
		noticeurl = s[3];
		replyurl = s[4];
		resourceurl = s[5];
		canshare = s[6];
		isReplyUrl = s[7];
		isVote = s[8];
		isRead = s[9];
		votePositon = in.readInt();
		String[] opts = in.createStringArray();
		// The list is cleared first, so a reused instance does not keep options from an earlier
		// read.
		options.clear();
		// Stepping by two matches the pairs written by writeToParcel, which always writes an
		// even-length array.
		for (int i = 0; i < opts.length; i += 2) {
			NoticeModelOfficeOption op = new NoticeModelOfficeOption();
			op.opttext = opts[i];
			op.opturl = opts[i + 1];
			options.add(op);
		}
	}
}

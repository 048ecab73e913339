/*
 * Holds one vote option of an office notice: its text and its URL. toString joins the two with a
 * space.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

/**
 * 办公通知的投票选项：选项文字和投票地址
 */
public class NoticeModelOfficeOption {
	public String opttext;
	public String opturl;

	@Override
	public String toString() {
		return opttext + " " + opturl;
	}
}

/*
 * Sync reply whose resultData wraps the history messages under the chatMessageData key; that list
 * is null when the key is absent.
 */
package com.obtelor.android.project.readKids.data.bean;

import java.util.List;

public class ResultSyncMessageData extends BaseJsonData<ResultSyncMessageData.Result> {

	public static class Result {
		private List<ChatMessageData> chatMessageData;

		public List<ChatMessageData> getChatMessageData() { return chatMessageData; }
	}
}

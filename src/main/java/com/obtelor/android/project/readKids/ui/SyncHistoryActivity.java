/*
 * Lets the user replace the locally stored chat history with the server's copy after confirming a
 * dialog. A tap is checked for double clicks and network, then confirmed; a loading dialog that
 * cannot be cancelled is created, the XMPP connection is dropped, and the user part of the own JID
 * is posted with message type "0" to the history action under the configured web URL. When the
 * status is "true", the returned records become MessageModel rows. These pass through a temporary
 * table to be sorted by timestamp and are written to the main table after this account's contacts
 * and messages are deleted, and the recent-contact list is rebuilt from them. Whatever the
 * outcome, the callback's finally block reconnects XMPP and dismisses the loading dialog.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.bean.ChatMessageData;
import com.obtelor.android.project.readKids.data.bean.ResultSyncMessageData;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.TempMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TempMessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;
import com.obtelor.android.project.readKids.utils.DialogManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class SyncHistoryActivity extends BaitaiBaseActivity implements
		View.OnClickListener {
	private TextView tv_sync;
	/**
	 * Loading dialog created when the user confirms and dismissed from the HTTP callback's finally
	 * block through runOnUiThread, where a null or hidden dialog is skipped.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_history_activity);
		initView();
	}

	private void initView() {
		((Button) findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv))
				.setText(R.string.sync_message);
		tv_sync = (TextView) findViewById(R.id.tv_sync);
		tv_sync.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that ViewUtils reports as a fast double click is dropped, so a burst of taps opens
		// one confirm dialog.
		if (ViewUtils.isFastDoubleClick()) {
			return;
		}
		if (!NetTool.isConnected(getApplicationContext())) {
			showToast(R.string.network_error);
		} else {
			DialogManager.showAlertDialog(SyncHistoryActivity.this,
					R.string.dialog_title_info, R.string.sync_alert_message,
					new int[] { R.string.attchment_delete_dia_sure,
							R.string.attchment_delete_dia_cancle },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// Only the positive button starts the sync; any other button matches
							// no case and does nothing more here.
							case DialogInterface.BUTTON_POSITIVE:

								mDialog = ZHGUtils.createLoadingDialog(
										context, R.string.syncing);
								// Back and outside touches cannot close the dialog, so it stays up
								// until the finally block in httpPost dismisses it.
								mDialog.setCancelable(false);
								mDialog.setCanceledOnTouchOutside(false);
								syncHistory();
								break;
							}
						}
					}, true, false);
		}

	}

	private void syncHistory() {
		// The XMPP link is dropped before the request and restored in httpPost's finally block, so
		// no live message arrives over it while the local tables are cleared and refilled.
		xmppDisConnect();
		httpPost();
	}

	private void xmppDisConnect() {
		ConnectionManager.getInstance().disconnectWithNoMessage();
	}

	private void httpPost() {
		String url = SharePreferenceParamsManager.getInstance().getWeburl();
		String action = "messageHistoryAction!getList";
		String postUrl = url + action;
		Map<String, String> params = new HashMap<String, String>();
		// StringUtils.parseName keeps only the part before "@", e.g. "name@host/res" gives "name",
		// which is what the server gets as jid.
		params.put("jid",
				StringUtils.parseName(AccountManager.getInstance()
						.getSelfJID()));
		params.put("messagetype", "0");
		HttpUtils.getInstance().asyncPost(postUrl, params,
				new HttpResponseCallBack() {
					@Override
					public void onComplete(Exception exception,
							String strResponse) {
						try {
							// A null exception only means the request finished; a null or empty
							// body makes Gson return null, and the following getStatus call throws
							// into the catch below, which shows the failure toast.
							if (exception == null) {
								if (!TextUtils.isEmpty(strResponse)) {
									LZL.i("strResponse:" + strResponse);
								}
								Gson gson = new Gson();
								ResultSyncMessageData syncMessageData = gson
										.fromJson(strResponse,
												ResultSyncMessageData.class);
								// The status is compared without case, so "TRUE" also counts; a
								// null status goes to the else branch.
								if ("true".equalsIgnoreCase(syncMessageData
										.getStatus())) {
									handleMessageData(syncMessageData
											.getResultData()
											.getChatMessageData());
									// handleMessageData finishes all database work on this same
									// thread before the success dialog is queued.
									showSuccessDialog();
								} else {
									final String msg = syncMessageData
											.getMessage();
									// The server's message is shown only when it is non-empty;
									// otherwise the loading dialog just closes.
									if (!TextUtils.isEmpty(msg)) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												showToast(msg);
											}
										});
									}
								}
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast(R.string.string_clear_faild);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showToast(R.string.string_clear_faild);
								}
							});
						} finally {

							// The finally block runs after success, a server error, a transport
							// error or an exception, so XMPP is reconnected and the loading dialog
							// closed in each of these cases.
							xmppConnect();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
									}
								}
							});
						}

					}
				});
	}

	/**
	 * Maps each server record to a MessageModel and hands the full list to execDBOperation. A null
	 * list skips everything, so nothing stored is deleted. A null record is skipped. A record
	 * whose messagetype is null throws, and the exception reaches httpPost's catch before any
	 * table is touched.
	 */
	private void handleMessageData(List<ChatMessageData> chatMessageDataList) {
		if (chatMessageDataList != null) {
			MessageModel messageModel = null;
			ChatMessageData chatMessageData = null;
			String fullJID = AccountManager.getInstance().getSelfJID();
			String selfJID = StringUtils.parseName(fullJID);
			String selfNickName = AccountManager.getInstance()
					.getSelfDisplayName();
			ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
			for (int i = 0; i < chatMessageDataList.size(); i++) {
				chatMessageData = chatMessageDataList.get(i);
				if (chatMessageData == null)
					continue;
				messageModel = new MessageModel();
				// Messagetype "1" is kept as "1"; any other value is stored as "2", and that same
				// test picks receiver or group fields below.
				if (chatMessageData.getMessagetype().equals("1")) {
					messageModel.setMessageType("1");
				} else {
					messageModel.setMessageType("2");
				}

				// A record counts as sent by self when the sender's user part equals the own one;
				// for example "name@host" and "name@host/res" both give "name".
				if (StringUtils.parseName(chatMessageData.getSender()).equals(
						selfJID)) {
					if (chatMessageData.getMessagetype().equals("1")) {
						// For a self-sent record the from fields hold the other side: the receiver
						// for type "1", the group JID for any other type.
						messageModel.setFromJID(chatMessageData.getReceiver());
						messageModel.setFromNickName(chatMessageData
								.getReceivernickname());
					} else {
						messageModel.setFromJID(chatMessageData.getGroupjid());
						messageModel.setFromNickName(chatMessageData
								.getNickname());
					}
					messageModel.setGroupName(chatMessageData
							.getReceivernickname());
					messageModel.setGroupMemberJID(fullJID);
					messageModel.setToJID(fullJID);
					messageModel.setToNickName(selfNickName);
					// "1" is stored for self-sent records and "0" for received ones in the else
					// branch.
					messageModel.setSendOrRcv("1");
				} else {
					if (chatMessageData.getMessagetype().equals("1")) {
						// For a received record, type "1" takes the sender as from JID, and other
						// types take the group JID, with the sender kept as group member.
						messageModel.setFromJID(chatMessageData.getSender());
						messageModel
								.setGroupName(chatMessageData.getNickname());
					} else {
						messageModel.setFromJID(chatMessageData.getGroupjid());
						messageModel.setGroupName(chatMessageData
								.getReceivernickname());
					}
					messageModel.setFromNickName(chatMessageData.getNickname());
					messageModel.setGroupMemberJID(chatMessageData.getSender());
					messageModel.setToJID(fullJID);
					messageModel.setToNickName(selfNickName);
					messageModel.setSendOrRcv("0");
				}

				messageModel.setBody(chatMessageData.getBody());
				// Imported records get fixed flags: not in error, not forwarded, read, not
				// sending.
				messageModel.setIsError("false");
				messageModel.setIsForward(0);
				messageModel.setIsRead("true");
				messageModel.setIsSending("false");
				// An empty latitude or longitude becomes "0" before parsing; a non-numeric value
				// throws NumberFormatException, which aborts the whole sync before the database is
				// touched.
				messageModel.setLatitude(Double.valueOf(TextUtils
						.isEmpty(chatMessageData.getLatitude()) ? "0"
						: chatMessageData.getLatitude()));
				messageModel.setLongitude(Double.valueOf(TextUtils
						.isEmpty(chatMessageData.getLongitude()) ? "0"
						: chatMessageData.getLongitude()));
				messageModel.setLocalFilePath("");
				messageModel.setLocalThumbnailFilePath("");
				// An empty type counts as 0. Types 0 to 5 map to text, image, video, voice, face
				// and location; for example "5" gives MSG_MIME_LOCATION and also copies the body
				// into location, and any other number gives MSG_MIME_SYSTEM.
				int msgType = Integer
						.valueOf(TextUtils.isEmpty(chatMessageData.getType()) ? "0"
								: chatMessageData.getType());
				switch (msgType) {
				case 0:
					messageModel.setMime("MSG_MIME_TEXT");
					break;
				case 1:
					messageModel.setMime("MSG_MIME_IMAGE");
					break;
				case 2:
					messageModel.setMime("MSG_MIME_VIDEO");
					break;
				case 3:
					messageModel.setMime("MSG_MIME_VOICE");
					break;
				case 4:
					messageModel.setMime("MSG_MIME_FACE");
					break;
				case 5:
					messageModel.setMime("MSG_MIME_LOCATION");
					messageModel.setLocation(chatMessageData.getBody());
					break;
				default:
					messageModel.setMime("MSG_MIME_SYSTEM");
					break;
				}
				messageModel.setMsgID(chatMessageData.getMsgid());
				messageModel.setProgressLoader(0);
				messageModel.setRemoteFileName(chatMessageData.getFilename());
				// Height, length and width follow the same rule: empty becomes 0, and a
				// non-integer aborts the sync.
				messageModel
						.setResHeight(Integer
								.valueOf(TextUtils.isEmpty(chatMessageData
										.getHeight()) ? "0" : chatMessageData
										.getHeight()));
				messageModel.setResLength(Integer.valueOf(TextUtils
						.isEmpty(chatMessageData.getLength()) ? "0"
						: chatMessageData.getLength()));
				messageModel.setResWidth(Integer.valueOf(TextUtils
						.isEmpty(chatMessageData.getWidth()) ? "0"
						: chatMessageData.getWidth()));
				String timestamp = chatMessageData.getSendTime();
				messageModel.setTimeStamp(timestamp);
				messageModel.setUnReadStatisticsFlag(1);
				messageModel.setVoice_isread("true");

				messageList.add(messageModel);
			}
			// Database work starts only after every record has been converted, so a conversion
			// failure leaves the stored history unchanged.
			execDBOperation(messageList);
		}

	}

	/**
	 * 执行数据库操作,该方法只在子线程中调用
	 * 
	 * @param messageList
	 */
	private void execDBOperation(List<MessageModel> messageList) {
		// 0.清除临时表内数据
		GreenDaoHelper.getInstance().tempMsgModelDao.deleteAll();
		// 1.将数据插入临时表
		GreenDaoHelper.getInstance().tempMsgModelDao.insertInTx(messageList);
		// 2.从临时表中查询数据，并按timeStamp排序
		List<MessageModel> orderedmsgList = TempMessageModelDaoImpl.query(null,
				null, TempMessageModelDao.Properties.TimeStamp, false);
		// 3.清除相关数据库中的数据
		clearDataFromDB();
		// 计算当前的最近联系人
		HashSet<String> msgSet = findRecentLinkedMan(orderedmsgList);
		// 4.将数据插入主表
		GreenDaoHelper.getInstance().msgModelDao.insertInTx(orderedmsgList);
		// 5.清除临时表内数据
		GreenDaoHelper.getInstance().tempMsgModelDao.deleteAll();
		// 6.刷新UI
		notifyUI(msgSet);
	}

	/**
	 * 查找最近联系人
	 * 
	 * @param orderedmsgList
	 * @return
	 */
	private HashSet<String> findRecentLinkedMan(
			List<MessageModel> orderedmsgList) {
		// Gathers the distinct fromJID values; the HashSet drops duplicates and does not keep
		// timestamp order. The ids are cleared on the very objects that execDBOperation inserts
		// next, so this call must come before msgModelDao.insertInTx.
		HashSet<String> msgSet = new HashSet<String>();
		for (int i = 0; i < orderedmsgList.size(); i++) {
			MessageModel message = orderedmsgList.get(i);
			// 清空临时表中的id，插入主表时重新生成
			message.setId(null);
			// For group records fromJID is the group JID, so each group becomes one recent
			// contact; for a self-sent one-to-one record it is the receiver.
			msgSet.add(message.getFromJID());
		}
		return msgSet;
	}

	/**
	 * 清空相关数据
	 */
	private void clearDataFromDB() {
		// 1.删除所有联系人
		LinkedContactsDaoImpl.delete(
				new Property[] { LinkedContactsDao.Properties.OwnerJID },
				new String[] { AccountManager.getInstance().getSelfJID() });
		// 2.删除近期消息
		MessageModelDaoImpl.delete(
				new Property[] { MessageModelDao.Properties.ToJID },
				new String[] { AccountManager.getInstance().getSelfJID() });
		// 3.通知UI刷新
		Intent it = new Intent(LinkedManObserver.AC_DELETE_ALL);
		// The delete-all broadcast goes out right after the deletions and before execDBOperation
		// inserts the new messages.
		sendBroadcast(it);
	}

	/**
	 * 通知UI刷新
	 * 
	 * @param msgSet
	 */
	private void notifyUI(HashSet<String> msgSet) {
		// 4.插入最近联系人表
		for (Iterator<String> iterator = msgSet.iterator(); iterator.hasNext();) {
			String fromJID = iterator.next();
			// One contact row is inserted per distinct fromJID; with no records the set is empty,
			// and only the refresh broadcast follows.
			LinkedContactsDaoImpl.insert(fromJID);
		}
		// The refresh broadcast is sent after both the contacts and the messages have been
		// written.
		Intent it = new Intent(LinkedManObserver.AC_REFRESH);
		sendBroadcast(it);
	}

	private void xmppConnect() {
		// Called only from the finally block of the HTTP callback, pairing with xmppDisConnect in
		// syncHistory.
		ConnectionManager.getInstance().connect();
	}

	private void showSuccessDialog() {
		// The caller is the HTTP callback, so the dialog is built through runOnUiThread, like the
		// toasts there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogManager.showAlertDialog(SyncHistoryActivity.this,
						R.string.dialog_title_info, R.string.sync_success,
						new int[] { R.string.attchment_delete_dia_sure },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The single OK button only closes the dialog.
								dialog.dismiss();
							}
						}, true, false);
			}
		});

	}
}

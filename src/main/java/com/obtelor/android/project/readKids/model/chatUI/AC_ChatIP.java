/*
 * Presenter for the chat screen that reads, writes and deletes MessageModel rows, builds outgoing
 * messages and hands them to a messaging service by broadcast. Text, sticker and location messages
 * are shown, stored and then broadcast by msgID. Image, video and voice messages are stored first
 * and uploaded with UploadAsyncTask, and MyHttpProgressCallBack broadcasts the send only after the
 * upload answers OK. Camera and picture flows confirm in a dialog, build a 60 by 85 rounded
 * thumbnail in an AsyncTask, then call the matching send method. Calls that start activities cast
 * cxt to Activity, and tempFilePath is shared by the capture methods.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.lzdevstructrue.utilhttp.HttpControl;
import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.bean.UploadFileResult;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.IBaseView;
import com.obtelor.android.project.readKids.model.chatLogic.MessageModelBuilder;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.MsgUIBCReceiver;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.location.GpsInfo;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.UploadAsyncTask;
import com.obtelor.android.project.readKids.utils.UploadManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.greenrobot.dao.Property;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AC_ChatIP extends IBasePresenter {
	/**
	 * Output path of the last capture request, set by takePhoto and by getTakeVideoIntent when
	 * hasJellyBean2 is true; each such request overwrites it.
	 */
	public String tempFilePath;
	
	public AC_ChatIP(IBaseView iBV, Context cxt) {
		super(iBV, cxt);
		
	}

	/**
	 * Copies the query result into a fresh list with capacity 21, so the caller can change it
	 * freely; pageCount is passed to the query unchanged.
	 */
	public List<MessageModel> getMessageListFromDB(String othersJID, int pageCount) {
		List<MessageModel> messageModels = new ArrayList<MessageModel>(21);
		messageModels.addAll(MessageModelDaoImpl.query(AccountManager.getInstance().getSelfJID(), othersJID, pageCount));
		return messageModels;
	}
	
	public void insertMessageToDB(MessageModel messageModel) {
		GreenDaoHelper.getInstance().msgModelDao.insert(messageModel);
	}
	
	public void deleteMessageFromDB(MessageModel messageModel) {
		GreenDaoHelper.getInstance().msgModelDao.delete(messageModel);
	}
	
	public void updateMessageFromDB(MessageModel messageModel) {
		GreenDaoHelper.getInstance().msgModelDao.update(messageModel);
	}
	
	/**
	 * Deletes the contact row matched on FromJID = fromJID with ToJID and OwnerJID both the own
	 * JID, then messages with FromJID = fromJID and ToJID = own JID. It then broadcasts
	 * AC_DELETE_ONE with fromJID stored under the FromJID column name as the extra key.
	 */
	public void deleteAllMessageFromDB(String fromJID) {
		String ownerJID = AccountManager.getInstance().getSelfJID();
		LinkedContactsDaoImpl.delete(new Property[] {
				LinkedContactsDao.Properties.FromJID,
				LinkedContactsDao.Properties.ToJID,
				LinkedContactsDao.Properties.OwnerJID,
				}, 
				new String[] { fromJID, 
				ownerJID,
				ownerJID,
						});
		MessageModelDaoImpl.delete(new Property[] {
				MessageModelDao.Properties.FromJID,
				MessageModelDao.Properties.ToJID,
				}, 
				new String[] { fromJID, AccountManager.getInstance().getSelfJID(), });
		
		Intent it = new Intent(LinkedManObserver.AC_DELETE_ONE);
		it.putExtra(MessageModelDao.Properties.FromJID.columnName, fromJID);
		cxt.sendBroadcast(it);
	}
	
	public MessageModel getMessageByIdFromDB(String msgID) {
		MessageModel messageModel = MessageModelDaoImpl.query(msgID);
		
		return messageModel;
	}
	
	
	
	
	/**
	 * Calls updateReadStatistics for the rows matched on FromJID = othersJID and ToJID = own JID.
	 */
	public void setHasReadStatisticsFlag(final String othersJID) {
				MessageModelDaoImpl
				.updateReadStatistics(
						new Property[] {
								MessageModelDao.Properties.FromJID,
								MessageModelDao.Properties.ToJID 
						}, 
						new String[] { othersJID, AccountManager.getInstance().getSelfJID() });
	}

	
	/**
	 * Does nothing outside a single chat. Otherwise, on a background task, it finds messages from
	 * othersJID to self with SendOrRcv "0" and IsRead "false" and broadcasts one read receipt for
	 * each msgID.
	 */
	public void sendUnSendReadReceipt(final String othersJID) {
		if (checkIsSingleChat()) {
			BeemApplication.getContext().execBackgroundTask(new Runnable() {
				
				@Override
				public void run() {
					List<MessageModel> messageList = MessageModelDaoImpl.query(
									new Property[] {
											MessageModelDao.Properties.FromJID,
											MessageModelDao.Properties.ToJID,
											MessageModelDao.Properties.SendOrRcv,
											MessageModelDao.Properties.IsRead, }, 
									new String[] { othersJID, 
										AccountManager.getInstance().getSelfJID(), 
										"0", 
										"false" });
					for (int i = 0; i < messageList.size(); i++) {
						LZL.i("sendReadReceipt:msgID==" + messageList.get(i).getMsgID());
						sendReadReceipt(messageList.get(i).getMsgID());
					}
				}
			});
		}
	}

		
	/**
	 * First marks each in-memory "1" row that is not errored as read, then updates the database.
	 * The database update is keyed only by FromJID = othersJID, ToJID = own JID and SendOrRcv "1",
	 * not by the list, so it runs even when messageList is null. A row with a null SendOrRcv or
	 * IsError throws here.
	 */
	public void setSendMessagesIsRead(final List<MessageModel> messageList, final String othersJID) {
				if (messageList != null) {
					for (int i = 0; i < messageList.size(); i++) {
						MessageModel messageModel = messageList.get(i);
						if (messageModel.getSendOrRcv().equals("1")) {
							if (!messageModel.getIsError().equals("true")) {
								messageModel.setIsRead("true");
							}
						}
					}
				}
				MessageModelDaoImpl
				.updateIsRead(
						new Property[] {
								MessageModelDao.Properties.FromJID,
								MessageModelDao.Properties.ToJID,
								MessageModelDao.Properties.SendOrRcv, }, 
						new String[] { othersJID, 
							AccountManager.getInstance().getSelfJID(), 
							"1" });
		}
		
		public void checkMessageIsRead(List<MessageModel> messageList, String othersJID) {
			// Index of the lowest read sent row seen so far in the walk; it starts at 0, and since
			// i + 1 is at least 1 that start value never matches.
			int hasReadIndex = 0;
			// Walk from newest to oldest; once an unread sent message sits just below a read one,
			// mark everything before the read one as read.
			for (int i = messageList.size() - 1; i >= 0; i--) {
				MessageModel messageModel = messageList.get(i);
				// Rows with SendOrRcv "0" are skipped without touching hasReadIndex, so a read row
				// and an unread one only count as adjacent when their list indexes differ by
				// exactly 1.
				if (messageModel.getSendOrRcv().equals("0")) {
					continue;
				}
				if (messageModel.getIsRead().equals("true")) {
					hasReadIndex = i;
				} else {
					// Example with five sent rows whose read flags are false, false, true, false,
					// false at indexes 0 to 4. Indexes 4 and 3 do not match. Index 2 sets
					// hasReadIndex to 2. Index 1 matches 2 == 1 + 1, so rows 0 and 1 are copied
					// and passed to setSendMessagesIsRead, and the walk stops.
					if (hasReadIndex == i + 1) {
						ArrayList<MessageModel> tempList = new ArrayList<MessageModel>(20);
						tempList.addAll(messageList.subList(0, hasReadIndex));
						setSendMessagesIsRead(tempList, othersJID);
						break;
					}
				}
			}
	}
	
	/**
	 * Returns false for a null model, an empty othersJID or an empty FromJID. For othersJID "a@b",
	 * FromJID "a@b/phone" matches, while "a@bc" does not because of the required slash.
	 */
	public boolean checkMessageIsChating(MessageModel messageModel, String othersJID) {
		if (messageModel == null 
				|| TextUtils.isEmpty(othersJID) 
				|| TextUtils.isEmpty(messageModel.getFromJID())) {
			return false;
		}
		// The bare JID, or the JID with a resource, counts as the open chat.
		String fromJID = messageModel.getFromJID();
		return fromJID.equals(othersJID) || fromJID.startsWith(othersJID + "/");
	}
	
	
	
	/**
	 * The view is updated first, then the row is inserted. Only the msgID is broadcast, so the row
	 * is stored before sendMessage is called.
	 */
	public void sendTextMessage(final String textContent, Contact contact, AC_ChatIV ac_ChatIV) {
		MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
		MessageModel messageModel = messageModelBuilder.createTextMessageForSend(checkIsSingleChat(), textContent, contact.getJID(), contact.getName());
		ac_ChatIV.onSendMessage(messageModel);
		insertMessageToDB(messageModel);
		sendMessage(messageModel.getMsgID());
	}
	
	/**
	 * Same show, store, broadcast order as sendTextMessage, with a sticker model.
	 */
	public void sendStickerMessage(final String textContent, Contact contact, AC_ChatIV ac_ChatIV) {
		MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
		MessageModel messageModel = messageModelBuilder.createStickerMessageForSend(checkIsSingleChat(), textContent, contact.getJID(), contact.getName());
		ac_ChatIV.onSendMessage(messageModel);
		insertMessageToDB(messageModel);
		sendMessage(messageModel.getMsgID());
	}
	
	/**
	 * Same show, store, broadcast order as sendTextMessage, with the GPS data built into the
	 * model.
	 */
	public void sendLocation(GpsInfo gpsInfo, Contact contact, AC_ChatIV ac_ChatIV) {
		MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
		MessageModel messageModel = messageModelBuilder.createLocationMessageForSend(checkIsSingleChat(), gpsInfo, contact.getJID(), contact.getName());
		ac_ChatIV.onSendMessage(messageModel);
		insertMessageToDB(messageModel);
		sendMessage(messageModel.getMsgID());
	}
	
	/**
	 * The remote name is the thumbnail file name without its extension, so "abc.png" gives "abc".
	 * A name with no dot makes substring(0, -1) throw.
	 */
	public void sendImageMessage(String originalFile, String thumbnailFile, Contact contact, AC_ChatIV ac_ChatIV) {
		String fileName = new File(thumbnailFile).getName();
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
		// 60 and 85 are the same sizes the thumbnail is built at in showBeginSendDialog and
		// handleVideo.
		MessageModel messageModel = messageModelBuilder.createImageMessageForSend(checkIsSingleChat(), originalFile, thumbnailFile, fileName, 60, 85, contact.getJID(), contact.getName());
		ac_ChatIV.onSendMessage(messageModel);
		insertMessageToDB(messageModel);
		
		// There is no direct sendMessage call here. MyHttpProgressCallBack broadcasts the send
		// only after the upload reports OK, and marks the row as errored otherwise.
		UploadAsyncTask task = new UploadAsyncTask(
				messageModel.getMime(), 
				messageModel.getLocalThumbnailFilePath(),
				messageModel.getLocalFilePath(),
				messageModel.getRemoteFileName(),
				new HttpControl(false),
				new MyHttpProgressCallBack(messageModel));
			task.execute();
	}
	
	/**
	 * Same flow as sendImageMessage for video, with the remote name taken from the thumbnail name
	 * and upload before send.
	 */
	public void sendVideoMessage(String originalFile, String thumbnailFile, Contact contact, AC_ChatIV ac_ChatIV) {
		String fileName = new File(thumbnailFile).getName();
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
		MessageModel messageModel = messageModelBuilder.createVideoMessageForSend(checkIsSingleChat(), originalFile, thumbnailFile, fileName, 60, 85, contact.getJID(), contact.getName());
		ac_ChatIV.onSendMessage(messageModel);
		insertMessageToDB(messageModel);
		
		UploadAsyncTask task = new UploadAsyncTask(
				messageModel.getMime(), 
				messageModel.getLocalThumbnailFilePath(),
				messageModel.getLocalFilePath(),
				messageModel.getRemoteFileName(),
				new HttpControl(false),
				new MyHttpProgressCallBack(messageModel));
			task.execute();
	}
	
	/**
	 * The remote file name comes from createFileNameForChat with type 3 rather than from a
	 * thumbnail. resLength is passed unchanged to the builder, and the send is again left to the
	 * upload callback.
	 */
	public void sendVoiceMessage(String file, int resLength, Contact contact, AC_ChatIV ac_ChatIV) {
		String fileName = FileUtils.createFileNameForChat(contact.getJID(), 3);
		MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
		MessageModel messageModel = messageModelBuilder.createVoiceMessageForSend(checkIsSingleChat(), file, fileName, resLength, contact.getJID(), contact.getName());
		ac_ChatIV.onSendMessage(messageModel);
		insertMessageToDB(messageModel);
		
		UploadAsyncTask task = new UploadAsyncTask(
				messageModel.getMime(), 
				messageModel.getLocalThumbnailFilePath(),
				messageModel.getLocalFilePath(),
				messageModel.getRemoteFileName(),
				new HttpControl(false),
				new MyHttpProgressCallBack(messageModel));
			task.execute();
	}
	
	/**
	 * An empty or null msgID sends nothing.
	 */
	public void sendReadReceipt(String msgID) {
		if (!TextUtils.isEmpty(msgID)) {
			Intent intent = new Intent(MsgServiceBCReceiver.AC_READED_SEND);
			intent.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
			cxt.sendBroadcast(intent);
		}
	}
	
	/**
	 * Blocks forwarding only for outgoing video, voice or image messages that are still sending or
	 * have failed. Any other message, including text in those states, opens AC_ChatForward for a
	 * result, which needs cxt to be an Activity.
	 */
	public void forwardMessage(MessageModel msgModel, int requestCode) {
		if (msgModel.getSendOrRcv().equals("1")
				&& (msgModel.getIsSending().equals("true") || msgModel.getIsError().equals("true"))) {
			if ((msgModel.getMime().equals("MSG_MIME_VIDEO")
							|| msgModel.getMime().equals("MSG_MIME_VOICE")
							|| msgModel.getMime().equals("MSG_MIME_IMAGE"))) {
				Toast.makeText(cxt, cxt.getString(R.string.can_not_forward), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Intent intent = AC_ChatForward.createIntent(cxt, msgModel.getMsgID());
		((Activity) cxt).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The old row is deleted and a new model built from it is shown and inserted. Media that is
	 * not forwarded (isForward other than 1) is uploaded again, and everything else is broadcast
	 * straight away. The isForward Integer is only unboxed for media types, because the mime check
	 * short-circuits first.
	 */
	public void resendMessage(final MessageModel messageModel,final AC_ChatIV ac_ChatIV) {
		deleteMessageFromDB(messageModel);
		MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
		MessageModel msg = messageModelBuilder.createResendMessageModel(messageModel);
		ac_ChatIV.onSendMessage(msg);
		insertMessageToDB(msg);
		if ((msg.getMime().equals("MSG_MIME_VIDEO")
				|| msg.getMime().equals("MSG_MIME_IMAGE")
				|| msg.getMime().equals("MSG_MIME_VOICE")
				) && msg.getIsForward().intValue() != 1) {
			UploadAsyncTask task = new UploadAsyncTask(
					msg.getMime(), 
					msg.getLocalThumbnailFilePath(),
					msg.getLocalFilePath(),
					msg.getRemoteFileName(),
					new HttpControl(false),
					new MyHttpProgressCallBack(msg));
				task.execute();
		} else {
			sendMessage(msg.getMsgID());
		}
	}
	
	/**
	 * Returns true unless cxt is an AC_Chat that reports otherwise. A context that is not an
	 * Activity is logged and also treated as a single chat.
	 */
	public boolean checkIsSingleChat() {
		try {
			Activity activity = ((Activity) cxt);
			if (activity instanceof AC_Chat) {
				return ((AC_Chat) activity).isSingleChat();
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Only the msgID travels in the broadcast under the MsgID column name.
	 */
	public void sendMessage(String msgID) {
		Intent intent = new Intent(MsgServiceBCReceiver.AC_MESSAGE_SEND);
		intent.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
		cxt.sendBroadcast(intent);
	}
	
	/**
	 * Returns silently on an empty path or a missing file. The size is in decimal megabytes, so
	 * 2,500,000 bytes shows as "2.50" in the confirm dialog.
	 */
	public void handleVideo(final String videoPath, final AC_ChatIV ac_ChatIV, final Contact contact) {
		if (TextUtils.isEmpty(videoPath)) {
			return;
		}
		final File videoFile = new File(videoPath);
		if (!videoFile.exists()) {
			return;
		}
		double fileSize = videoFile.length()/1000000.0;
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setMessage(cxt.getString(R.string.message_send_vedionotice, String.format("%.2f", fileSize)));
		builder.setTitle(R.string.voice_label_dialog_title);
		builder.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				// Runs only after the user confirms. The dialog is already dismissed at this
				// point, and the thumbnail is built off the main thread.
				new AsyncTask<Void, Void, String>() {
					private String thumbnailPath = null;
					@Override
					protected String doInBackground(Void... params) {
						Bitmap bitmapCache = null;
						bitmapCache = ThumbnailUtils.createVideoThumbnail(videoPath,
								MediaStore.Images.Thumbnails.MICRO_KIND);
	
						// A video whose frame cannot be read yields null, which onPostExecute
						// reports as a thumbnail failure.
						if (bitmapCache == null) {
							return null;
						}
						// Crops the micro thumbnail to 60 by 85. OPTIONS_RECYCLE_INPUT frees the
						// first bitmap, and the reassignment keeps bitmapCache pointing at the
						// cropped one.
						bitmapCache = ThumbnailUtils.extractThumbnail(bitmapCache,
								60, 85,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						Bitmap bitmap = ImageUtil.getRoundedCornerBitmap(
								bitmapCache, 6);
						// The cache file name is the path's hashCode plus the video's own
						// extension; for example "/x/clip.mp4" gives its hash followed by ".mp4".
						// A path with no dot makes substring(-1) throw.
						String path = new File(StorageUtils
								.getCacheDirectory(cxt), videoPath
								.hashCode()
								+ videoPath.substring(
										videoPath.lastIndexOf("."),
										videoPath.length())).getAbsolutePath();
						if (null != bitmap) {
							// Without an SD card nothing is saved and null is returned, which
							// becomes the thumbnail failure toast.
							if (FileUtils.hasSDCard()) {
								thumbnailPath = ImageUtil.bitmapSaveLocal(
										bitmap, path);
							} else {
								return null;
							}
	
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
							if (bitmapCache != null
									&& !bitmapCache.isRecycled()) {
								bitmapCache.recycle();
							}
							// The saved file is renamed to a chat file name of type 2 with the png
							// suffix, and that final path is what gets sent.
							String fileName = FileUtils.createFileNameForChat(contact
									.getJID(), 2);
							File oldFile = new File(thumbnailPath);
							File newFile = FileUtils.rename(oldFile, fileName
									+ FileUtils.getPngScheme());
							thumbnailPath = newFile.getAbsolutePath();
						}
						return thumbnailPath;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Checks the thumbnailPath field, which holds the same value that was
						// returned. A BaitaiBaseActivity shows the failure through its own
						// showToast, and any other context uses a plain Toast.
						if (TextUtils.isEmpty(thumbnailPath)) {
							if (cxt instanceof BaitaiBaseActivity) {
								((BaitaiBaseActivity) cxt).showToast(R.string.get_thumbnail_fail);
							} else {
								Toast.makeText(cxt.getApplicationContext(), R.string.get_thumbnail_fail, Toast.LENGTH_SHORT).show();
							}
						} else if (new File(videoPath).exists() == false
								|| new File(thumbnailPath).exists() == false) {
							Toast.makeText(cxt, R.string.string_file_not_exist,
									Toast.LENGTH_SHORT).show();
						} else {
							sendVideoMessage(videoPath, thumbnailPath, contact, ac_ChatIV);
						}
					}
				}
		    .execute();
			}
		});
		builder.setNegativeButton(R.string.CancelButton, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Opens ImageCompressionActivity with the path under "PATH" only for an existing image file;
	 * otherwise it does nothing.
	 */
	public void turnToImageZoom(String filePath, int requestCode) {
		if (!TextUtils.isEmpty(filePath)
				&& FileUtils.isFileExists(filePath)
				&& FileUtils.isImage(filePath)) {
			Intent intent = new Intent(cxt, ImageCompressionActivity.class);
			intent.putExtra("PATH", filePath);
			((Activity)cxt).startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Does nothing for an empty path. Unlike handleVideo, the dialog is dismissed only in
	 * onPostExecute, so it stays up while the thumbnail is built.
	 */
	public void showBeginSendDialog(final String imagePath, final AC_ChatIV ac_ChatIV, final Contact contact) {
		if (!TextUtils.isEmpty(imagePath)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
			builder.setMessage(cxt.getString(R.string.message_send_picnotice));
			builder.setTitle(R.string.voice_label_dialog_title);
			builder.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					new AsyncTask<Void, Void, String>() {
						private String thumbnailPath = null;
						@Override
						protected String doInBackground(Void... params) {
							Bitmap bitmapCache;
							// Builds a 60 by 85 thumbnail of the picture, then rounds its corners
							// with radius 6.
							bitmapCache = ImageUtil.getImageThumbnail(
									imagePath, 60, 85);
							Bitmap bitmap = ImageUtil.getRoundedCornerBitmap(
									bitmapCache, 6);
							if (FileUtils.hasSDCard()) {
								// The path returned by bitmapSaveLocal is renamed below to a chat
								// file name of type 1 with the png suffix.
								thumbnailPath = ImageUtil.bitmapSaveLocal(
										bitmap, imagePath);
							} else {
								return null;
							}
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
							if (bitmapCache != null
									&& !bitmapCache.isRecycled()) {
								bitmapCache.recycle();
							}
							String fileName = FileUtils.createFileNameForChat(
									contact.getJID(), 1);
							File oldFile = new File(thumbnailPath);
							File newFile = FileUtils.rename(oldFile, fileName
									+ FileUtils.getPngScheme());
							thumbnailPath = newFile.getAbsolutePath();
							return thumbnailPath;
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							dialog.dismiss();
							// An empty thumbnail path ends the flow without any message, unlike
							// the toast shown by handleVideo.
							if (!TextUtils.isEmpty(thumbnailPath)) {
								if (new File(imagePath).exists() == false
										|| new File(thumbnailPath).exists() == false) {
									Toast.makeText(cxt, R.string.string_file_not_exist,
											Toast.LENGTH_SHORT).show();
								} else {
									sendImageMessage(imagePath, thumbnailPath, contact, ac_ChatIV);
								}
							}
						}
					}.execute();
				}
			});
			builder.setNegativeButton(R.string.CancelButton, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * tempFilePath is set before the camera starts, so it already holds the output path when the
	 * result comes back. A missing camera app or a context that is not an Activity is only logged.
	 */
	public void takePhoto(int requestCode) {
		try {
			tempFilePath = FileUtils
					.getOutputMediaFileUri(cxt.getApplicationContext(),
							1);
			((Activity)cxt).startActivityForResult(getTakePickIntent(new File(tempFilePath)), requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a missing camera app is caught; a context that is not an Activity throws
	 * ClassCastException to the caller.
	 */
	public void takeVideo(int requestCode) {
		try {
			((Activity)cxt).startActivityForResult(getTakeVideoIntent(), requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * Requests quality 0 and passes 60 * 1000 as the duration limit. The output path and
	 * tempFilePath are set only when hasJellyBean2 is true; otherwise no EXTRA_OUTPUT is added and
	 * tempFilePath keeps its earlier value.
	 */
	public Intent getTakeVideoIntent() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60 * 1000);
		if (ZHGUtils.hasJellyBean2()) {
			tempFilePath = FileUtils.getOutputMediaFileUri(cxt.getApplicationContext(),
					2);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFilePath)));
		}
		return intent;
	}
	
	/**
	 * Reloads the message by msgID and searches the list from the end for the row with the same
	 * database id. It replaces that entry in place and returns the fresh model, or returns null
	 * for an empty msgId or when no entry matches.
	 */
	public MessageModel replaceMessage(List<MessageModel> messageModelList, String msgId) {
		if (!TextUtils.isEmpty(msgId)) {
			MessageModel messageModel = getMessageByIdFromDB(msgId);
			for (int i = messageModelList.size() - 1; i >= 0; i--) {
				if (messageModel.getId().equals(messageModelList.get(i).getId())) {
					messageModelList.set(i, messageModel);
					return messageModel;
				}
			}
		}
		return null;
	}
	
	
    /**
     * Broadcasts AC_GO_DESKTOP carrying only fromNickName, under the FromNickName column name;
     * text is not put in the intent.
     */
    protected void showNotify(String fromNickName, String text) {
		Intent it = new Intent(MsgServiceBCReceiver.AC_GO_DESKTOP);
		it.putExtra(MessageModelDao.Properties.FromNickName.columnName, fromNickName);
		cxt.sendBroadcast(it);
	}
    
    
	/**
	 * One instance per upload, bound to the model being sent, so progress and the final state are
	 * written to that same row.
	 */
	class MyHttpProgressCallBack implements HttpProgressCallBack {
		private final MessageModel messageModel;

		protected MyHttpProgressCallBack(MessageModel messageModel) {
			this.messageModel = messageModel;
		}

		/**
		 * Voice uploads report no progress. Other uploads write each progress value to the
		 * database and to UploadManager, keyed by the row id as a string.
		 */
		@Override
		public void onLoading(int progress) {
			if (!messageModel.getMime().equals(
					"MSG_MIME_VOICE")) {
				messageModel.setProgressLoader(progress);
				GreenDaoHelper.getInstance().msgModelDao.update(messageModel);
				UploadManager.getInstance().notifyProgress(
						String.valueOf(messageModel.getId()), progress);
			}
		}

		/**
		 * Success needs no exception, a non-empty response and a result of "OK" in any letter
		 * case; it sets progress to 100 and broadcasts the send. Any other outcome sets progress
		 * to -1, IsError "true" and IsSending "false".
		 */
		@Override
		public void onComplete(Exception e, String strResponse) {
			if (e == null && !TextUtils.isEmpty(strResponse)) {
				LZL.i("strResponse:" + strResponse);
				UploadFileResult src = new UploadFileResult();
				Gson gson = new Gson();
				src = gson.fromJson(strResponse, UploadFileResult.class);
				if ("OK".equalsIgnoreCase(src.getResult())) {
					messageModel.setProgressLoader(100);
					Intent intent = new Intent(
							MsgServiceBCReceiver.AC_MESSAGE_SEND);
					intent.putExtra(
							MessageModelDao.Properties.MsgID.columnName,
							messageModel.getMsgID());

					BeemApplication.getContext().sendBroadcast(intent);
				} else {
					messageModel.setProgressLoader(-1);
					messageModel.setIsError("true");
					messageModel.setIsSending("false");
				}
			} else {
				if (e != null) {
					e.printStackTrace();
				}
				messageModel.setProgressLoader(-1);
				messageModel.setIsError("true");
				messageModel.setIsSending("false");
			}
			// Both outcomes save the row, drop its progress entry and broadcast AC_SEND_RESULT, so
			// the UI is told of failures as well as successes.
			GreenDaoHelper.getInstance().msgModelDao.update(messageModel);
			UploadManager.getInstance().removeProgress(
					String.valueOf(messageModel.getId()));

			Intent intent = new Intent(MsgUIBCReceiver.AC_SEND_RESULT);
			intent.putExtra(MessageModelDao.Properties.MsgID.columnName,
					messageModel.getMsgID());
			cxt.sendBroadcast(intent);
		}

	}
    
}

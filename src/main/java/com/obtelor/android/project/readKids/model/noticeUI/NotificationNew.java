/*
 * Screen for composing a notice: the user picks recipients, types a body and may attach one voice
 * recording, photo or video, then sends it. Recipients come back from NoticeSendToTreeActivity and
 * are matched against all tree nodes, while attachments arrive through onActivityResult or the
 * recorder listener and are kept in tempFilePath, attenchmentType and, for images and videos, a
 * thumbnail path. rightButtonClick checks the draft; text goes straight to sendNotice, but an
 * attachment first goes to upload, whose success posts SEND_NOTICE back to handlerMessage and from
 * there to sendNotice. noticeIsSending and the loading dialog pb_notice_sending are shared by
 * these steps and block a second send until the first one ends.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lzdevstructrue.utilhttp.HttpControl;
import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.data.bean.BaseMessageResultData;
import com.obtelor.android.project.readKids.data.bean.MessageResultData;
import com.obtelor.android.project.readKids.data.bean.UploadFileResult;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.location.GpsInfo;
import com.obtelor.android.project.readKids.service.location.MyLocationManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.ui.VitamioVideoView;
import com.obtelor.android.project.readKids.utils.ChatMediaPlayer;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.UploadAsyncTask;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.AudioModeView;
import com.obtelor.android.project.readKids.view.RecodeVoiceButton;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Activity whose fields hold one draft notice across callbacks. attenchmentType is 0 for text
 * only, CAMERA_WITH_VIDEO (1) for an image, MEDIA_WITH_PHOTO (2) for a video and MEDIA_WITH_VIDEO
 * (3) for a voice recording, and this number is also sent to the server as the notice type.
 */
@SuppressLint("NewApi")
public class NotificationNew extends BaitaiBaseActivity {
	
	/**
	 * Request code for the recipient picker; its result is read in the CHOOSE_GROUP branch of
	 * onActivityResult.
	 */
	private static final int CHOOSE_GROUP = 5;
	private static final String TAG = "Notification";

	// 使用系统相机拍照和摄像,同时打开图片/视频
	public static final int CAMERA_WITH_PHOTO = 0;
	/**
	 * These request codes are reused as attenchmentType values, so changing one changes both the
	 * routing of activity results and the type number sent with the notice.
	 */
	public static final int CAMERA_WITH_VIDEO =1;
	public static final int MEDIA_WITH_PHOTO = 2;
	public static final int MEDIA_WITH_VIDEO = 3;
	//显示缩放的图片
	public static final int SHOW_IMAGE_CAN_ZOOM = 4;
	/**
	 * Local path of the current attachment: the voice file, the compressed image or the chosen
	 * video; upload sends this file.
	 */
	private String tempFilePath;
	/**
	 * Target file handed to the camera through EXTRA_OUTPUT; the photo result is read back from
	 * here, not from the returned Intent.
	 */
	private String cameraPhotoPath;
	/**
	 * Only assigned when getTakeVideoIntent sets EXTRA_OUTPUT; used when the video result comes
	 * back with no Intent.
	 */
	private String cameraVideoPath;
	/**
	 * Set by upload to the local file being uploaded and read by sendNotice as the stored resource
	 * path and as the source of the local file name.
	 */
	private String saveToDbRealPath;

	/**
	 * 缩略图的路径
	 */
	private String imageSmallSuoLiePath;

	/**
	 * 录制附件的类型 1为图片 2为视频 3 为语音
	 */
	private int attenchmentType;
	
	private EditText notice_body;

	/**
	 * Full JID of the logged-in account; its local part becomes loginName and names the per-user
	 * status database.
	 */
	private String selfJID;

	/**
	 * Display name sent as the sender's nickname.
	 */
	private String localName;

	/**
	 * Null until a recipient choice returns, and rightButtonClick refuses to send while it is
	 * null.
	 */
	private String groupName;

	/**
	 * Local part of selfJID, passed to the file helpers that build media, thumbnail and remote
	 * file names.
	 */
	private String loginName;

	/**
	 * Shown after groupName in notice_sendTo; the two strings are joined with no separator.
	 */
	private String sendSize;

	/**
	 * 外部选择的组成员列表
	 */
	private List<String> choosedMemberJidList = new ArrayList<String>();

	/**
	 * 接收的组成员列表
	 */
	private TreeModel[] groupMembers;

	/**
	 * 发送附件 && 语音 
	 */
	private TextView noticeChatText;
	private LinearLayout noticeLinearLayout;
	private TextView notice_sendTo;

	/**
	 * 点击区域
	 */
	private ImageView item_take_pic;
	private ImageView item_take_video;
	private ImageView item_image;
	private ImageView item_video;
	private RecodeVoiceButton item_recorder;
	
	private TextView notice_chat_attchment_delete;

	/**
	 * Loading dialog for a send in progress; created in rightButtonClick and dismissed by the
	 * send, upload-failure and broadcast handlers.
	 */
	private Dialog pb_notice_sending = null;

	/**
	 * Server-side name chosen in upload and sent as the "filename" parameter once the upload
	 * reports OK.
	 */
	private String remoteFileName;

	/**
	 * Created on the first voice playback and kept, so later taps reuse it; reset in onPause and
	 * destroyed in onDestroy.
	 */
	private ChatMediaPlayer mediaPlayer;

	/**
	 * Short-lived retriever used only to read a video's duration; releaseRetriever frees it right
	 * after.
	 */
	private MediaMetadataRetriever tempMediaPlayer;

	/**
	 * Whole seconds from integer division of the millisecond duration: "12345" ms gives 12, shown
	 * as "12.0s" and sent as "12".
	 */
	private double videoFileLength;

	/**
	 * Size in decimal megabytes, file length divided by 1,000,000: 2,500,000 bytes gives 2.5,
	 * shown as "2.50" in the confirm dialog.
	 */
	private double fileSize = 0;

	/**
	 * Recording length as a string, sent both as the resource duration and as the "length"
	 * parameter for voice notices.
	 */
	private String recTime;

	/**
	 * Sent as the "native" upload parameter: 2 after a camera capture, 1 after a gallery pick; it
	 * is set before the result arrives.
	 */
	private int nativeCode;

	/**
	 * Location is only read when the location feature is enabled; stopped in onDestroy.
	 */
	private MyLocationManager locationManager;
	
	
	/**
	 * Handler message code that upload success uses to start sendNotice; handled in
	 * handlerMessage.
	 */
	private static final int SEND_NOTICE = 100;

	/**
	 * Shown while a voice attachment plays and hidden when playback stops.
	 */
	private AudioModeView audioModeView;

	/**
	 * 与监听事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves the recipient row, the four media buttons, the attachment
			// preview and the delete button, dispatching on the view id.
			switch (v.getId()) {
			case R.id.notice_LinearLayout:
				Intent choose_intent = NoticeSendToTreeActivity.createIntent(NotificationNew.this);
				startActivityForResult(choose_intent, CHOOSE_GROUP);// 选择群组
				break;
			case R.id.item_take_pic://照相
				// Marks a camera capture for the "native" upload parameter.
				nativeCode = 2;
				// Location is requested now so that a fix may exist by the time upload reads
				// getLastLocationInfo.
				locationManager.requestLocationInfo();
				try {
					cameraPhotoPath = FileUtils.getOutputMediaFileUri(context,loginName,1);
					startActivityForResult(getTakePickIntent(new File(cameraPhotoPath)), CAMERA_WITH_PHOTO);
				} catch (ActivityNotFoundException e) {
					// Without an app to handle the intent the tap only logs the stack trace.
					e.printStackTrace();
				}
				/**
				 * 得到拍照的坐标
				 */
				break;
			case R.id.item_take_video://录制视频
				nativeCode = 2;
				locationManager.requestLocationInfo();
				try {
					startActivityForResult(getTakeVideoIntent(), CAMERA_WITH_VIDEO);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

				/**
				 * 得到录制视频的坐标
				 */
				break;
			case R.id.item_image://选择图片
				nativeCode = 1;
				locationManager.requestLocationInfo();
				// Missing storage only shows a toast; the picker is still opened.
				if (!FileUtils.hasSDCard()) { 
					Toast.makeText(getApplicationContext(), getString(R.string.sd__image_available),
							Toast.LENGTH_SHORT).show();
				}
				// ACTION_GET_CONTENT with an image type lets any picker app return a content Uri,
				// later turned into a file path.
				Intent intent_xiangce = new Intent(Intent.ACTION_GET_CONTENT,null);
				intent_xiangce.setType("image/*");
				startActivityForResult(intent_xiangce, MEDIA_WITH_PHOTO);
				break;
			case R.id.item_video://选择视频
				nativeCode = 1;
				locationManager.requestLocationInfo();
				Intent intent_video = new Intent(Intent.ACTION_GET_CONTENT,null);
				intent_video.setType("video/*");
				startActivityForResult(intent_video, MEDIA_WITH_VIDEO);
				break;
			// Tapping the preview opens the attachment in the viewer that matches attenchmentType;
			// at most one branch runs since the type has one value.
			case R.id.notice_chat_other: {//点击查看附件
				//如果类型是语音
				if (MEDIA_WITH_VIDEO == attenchmentType && tempFilePath !=null && !"".equals(tempFilePath)) {
						try {
							if (mediaPlayer == null) {
								mediaPlayer = new ChatMediaPlayer();
							}
							mediaPlayer.play(tempFilePath, 1L, new ChatMediaPlayer.Listener() {

								@Override
								public void onPlaying() {
									mediaPlayer.startAnimation(noticeChatText);
									audioModeView.show();
								}
								@Override
								public void onStop() {
									mediaPlayer.stopAnimation(noticeChatText);
									audioModeView.hidden();
								}
							});
						} catch (Exception e) {
						}
				}
				//如果类型是图片
				if (CAMERA_WITH_VIDEO == attenchmentType) {
					// Images open in the compression screen with the save button hidden, so it
					// only previews.
					Intent zoomIntent = new Intent(NotificationNew.this, ImageCompressionActivity.class);
					zoomIntent.putExtra("PATH", tempFilePath);
					zoomIntent.putExtra("SHOW_OR_HIDE_SAVE_BUTTON", "HIDE_SAVE_BUTTON");
					startActivity(zoomIntent);
				}
				//如果类型是视频
				if (MEDIA_WITH_PHOTO == attenchmentType) {
					// Videos open in the video player with the save button hidden.
					Intent intent_show_vedio = new Intent(NotificationNew.this, VitamioVideoView.class);
					intent_show_vedio.putExtra("path", tempFilePath);
					intent_show_vedio.putExtra("SHOW_OR_HIDE_SAVE_BUTTON", "HIDE_SAVE_BUTTON");
					startActivity(intent_show_vedio);
				}
			}
				break;
				
			case R.id.notice_chat_attchment_delete:
			{
					 new AlertDialog.Builder(NotificationNew.this)
					.setTitle(R.string.attchment_delete_dia_title)
					.setMessage(R.string.attchment_delete_dia_message)
					.setPositiveButton(R.string.attchment_delete_dia_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {  
							// Only the thumbnail file is removed here; a null or empty path counts
							// as success, while a non-empty path with no regular file behind it
							// returns false and leaves the attachment shown.
							boolean deleteSuccess =  deleteFileAccordToPath(imageSmallSuoLiePath);
								if(deleteSuccess){
									//推荐一个示例MediaPlayer避免多次创建带来的性能开销
									if(MEDIA_WITH_VIDEO == attenchmentType &&  mediaPlayer !=null){
										// Voice playback is stopped before the preview is hidden
										// so audio doesn't keep playing for a removed attachment.
										mediaPlayer.reset();
									}
									notice_chat_attchment_delete.setVisibility(View.GONE);
									noticeChatText.setCompoundDrawables(null, null, null, null);
									noticeChatText.setVisibility(View.GONE);
									// Resetting the type to 0 makes the next send a text-only
									// notice.
									attenchmentType = 0;
									imageSmallSuoLiePath = null;
								}
						}
					})
					.setNegativeButton(R.string.attchment_delete_dia_cancle, new DialogInterface.OnClickListener() {  
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}   
					})
					.create().show();
				}
				break;
			}
		}
	};

	/**
	 * 创建通知 生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the account identity first, because loginName and selfJID are needed by every
		// later file and send step.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_create_new);
		locationManager = MyLocationManager.getInstance();
		selfJID = AccountManager.getInstance().getSelfJID();
		// Smack's parseName keeps the part of the JID before the "@".
		loginName = StringUtils.parseName(selfJID);
		localName = AccountManager.getInstance().getSelfDisplayName();
		
		Button notice_send_btn = (Button) findViewById(R.id.head_right_btn);
		notice_send_btn.setText(R.string.notice_send_str);
		TextView noticeTextView = (TextView)findViewById(R.id.head_center_tv);
		noticeTextView.setText(R.string.string_create_notice);

	 	notice_sendTo = (TextView) findViewById(R.id.notice_sendTo);
		notice_body = (EditText) findViewById(R.id.notice_body);
		noticeChatText  = (TextView) findViewById(R.id.notice_chat_other);
		noticeChatText.setOnClickListener(onClickListener);
		noticeLinearLayout = (LinearLayout) findViewById(R.id.notice_LinearLayout);
		noticeLinearLayout.setOnClickListener(onClickListener);
		item_take_pic = (ImageView) findViewById(R.id.item_take_pic);
		item_take_video = (ImageView) findViewById(R.id.item_take_video);
		item_image = (ImageView) findViewById(R.id.item_image);
		item_video = (ImageView) findViewById(R.id.item_video);
		item_recorder = (RecodeVoiceButton)findViewById(R.id.item_recorder);
		audioModeView = (AudioModeView)findViewById(R.id.view_audioModel);
		item_take_pic.setOnClickListener(onClickListener);
		item_take_video.setOnClickListener(onClickListener);
		item_image.setOnClickListener(onClickListener);
		item_video.setOnClickListener(onClickListener);
		notice_chat_attchment_delete = (TextView) findViewById(R.id.notice_chat_attchment_delete);
		notice_chat_attchment_delete.setOnClickListener(onClickListener);
		// Each screen starts as a text-only draft.
		attenchmentType = 0;
		//语音录制监听
		item_recorder.setListener(new RecodeVoiceButton.RecodeVoiceListener() {
			
			@Override
			public void onStart() { 
				
			}
			@Override
			public void onSend(String filePath, int recTime) {
				// The recording replaces any earlier attachment path; a previous image or video
				// thumbnail path is not cleared here.
				NotificationNew.this.tempFilePath = filePath;
				NotificationNew.this.recTime = String.valueOf(recTime);
				NotificationNew.this.notice_chat_attchment_delete.setVisibility(View.VISIBLE);
				// The preview shows seconds followed by a double quote, e.g. a 7-second clip shows
				// 7".
				NotificationNew.this.noticeChatText.setText(recTime + "\"");
				Drawable img = getResources().getDrawable(R.drawable.speaker_03);
				NotificationNew.this.noticeChatText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
				NotificationNew.this.noticeChatText.setVisibility(View.VISIBLE);
				// MEDIA_WITH_VIDEO is the voice attachment type, so rightButtonClick will upload
				// this file before sending.
				attenchmentType = MEDIA_WITH_VIDEO;
			}
			@Override
			public void onFinish() { 
				
			}
			@Override
			public void onError() { 
				
			}
		});
	}
	/**
	 * In-flight flag checked by rightButtonClick; set when a send starts, cleared on every send or
	 * upload outcome and by the result broadcast.
	 */
	private boolean noticeIsSending = false;
	@Override
	protected void onResume() {
		super.onResume();
		// On resume the in-flight flag follows the loading dialog of a running send. It is set
		// in onPause, so a send cannot be started while the screen is in the background.
		noticeIsSending = pb_notice_sending != null && pb_notice_sending.isShowing();
		// A new receiver is registered on every resume and unregistered in onPause, so the pair
		// must stay balanced.
		sendNoticeBC = new SendNoticeBC();
		registerReceiver(sendNoticeBC,new IntentFilter(SEND_NOTICE_ACTION)); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		noticeIsSending = true;
		// The receiver only hears SEND_NOTICE_ACTION while the screen is in the foreground.
		unregisterReceiver(sendNoticeBC);
		System.out.println("this is pause");
		if (mediaPlayer != null) {
			// Any voice playback stops when the screen leaves the foreground.
			mediaPlayer.reset();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			// Releasing location updates and the player here ends their use for this screen.
			locationManager.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.destory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LZL.d(TAG, "---- onConfigurationChanged ------ " + tempFilePath);
	}
	
	
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case SEND_NOTICE:// 将数据发送到服务器
			// Sends with the current attachment type, which upload left unchanged, so sendNotice
			// picks the matching MIME type.
			sendNotice(attenchmentType);
			break;
		}
	}


	//传递的参数
	private void sendNotice(int type) {
		/******************************************************************  将消息发送到后台的接口  ****************************************************************/
		String content = notice_body.getText().toString();
		// A body of only whitespace is rejected, so every notice carries text even when it has an
		// attachment.
		if (content != null && !"".equals(content.trim())) {
			try {
				// Set again here because the text-only path calls sendNotice directly without
				// going through upload.
				noticeIsSending = true;
				String body = notice_body.getText().toString();
				NoticeModel nm = new NoticeModel();
				nm.setBody(body);
				nm.setFromJID(selfJID);
				nm.setFromNickName(localName);
				nm.setToName(groupName);
				nm.setSendORrcv(1);
				// Joins the chosen JIDs with commas: ["a","b","c"] gives "a,b,c", a single entry
				// has no comma, and an empty list gives "".
				String itemStr = "";
				for (int i = 0; i < choosedMemberJidList.size(); i++) {
					if (i != choosedMemberJidList.size() - 1) {
						itemStr = itemStr + choosedMemberJidList.get(i) + ",";
					} else {
						itemStr = itemStr + choosedMemberJidList.get(i);
					}
				}
				// The receiver count is the number of chosen JIDs, which can differ from
				// groupMembers if some JIDs matched no tree node.
				nm.setRcvCount(choosedMemberJidList.size());
				String fileName = null;
				String length = null;
				// Type 0 has no file; every other type needs saveToDbRealPath set by upload before
				// this call.
				if (type == 0) {
					nm.setMimeType("MSG_MIME_TEXT");
					type = 0;
				} else {
					// Keeps the text after the last slash, e.g. "/sdcard/notice/a.amr" gives
					// "a.amr"; this local name only decides whether "filename" is sent.
					String notice_attchment_name = saveToDbRealPath.substring(saveToDbRealPath.lastIndexOf("/") + 1);
					fileName = notice_attchment_name;
					nm.setResPath(saveToDbRealPath);
					if (MEDIA_WITH_VIDEO == type) {
						nm.setMimeType("MSG_MIME_VOICE");
						// Voice notices store the recorder's duration string as their length.
						nm.setResDuration(recTime);
						length = recTime;
					} else if (CAMERA_WITH_VIDEO == type) {
						nm.setMimeType("MSG_MIME_IMAGE");
						// Images keep the thumbnail path so the stored notice can show a preview.
						nm.setResPathThumb(imageSmallSuoLiePath);
					} else if (MEDIA_WITH_PHOTO == type) {
						nm.setMimeType("MSG_MIME_VEDEO");
						// The seconds value is truncated to an int before sending, e.g. 12.0
						// becomes "12".
						int lengthTemp = (int) videoFileLength;
						length = "" + lengthTemp;
						nm.setResDuration(String.valueOf(length));
						nm.setResPathThumb(imageSmallSuoLiePath);
					}
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender", nm.getFromJID());
				params.put("nickname", nm.getFromNickName());
				params.put("items", itemStr);
				params.put("body", body);
				// The numeric attachment type goes to the server: 0 text, 1 image, 2 video, 3
				// voice.
				params.put("type", type + "");
				// The server receives the remote name set by upload, not the local file name.
				if (fileName != null)
					params.put("filename", remoteFileName);
				if (length != null)
					params.put("length", length);
				// The send endpoint is the configured web base URL with "sendMessageAction"
				// appended, so the base must end with a slash.
				String noticeUrl = SharePreferenceParamsManager.getInstance().getWeburl() + "sendMessageAction";
				LZL.i("<%s>", noticeUrl);
				HttpUtils.getInstance().asyncPost(noticeUrl, params, new HttpResponseCallBack() {
					@Override
					public void onComplete(Exception e, String strResponse) {

						// A transport error shows a toast, closes the dialog and clears the flag
						// so the user can retry.
						if (e != null) {
							showToast(getString(R.string.notice_send_error));
							if (pb_notice_sending != null) {
								pb_notice_sending.dismiss();
								noticeIsSending = false;
							}
							return;
						}
						LZL.e("httpresult is %s", "" + strResponse);
						// The response is parsed with Gson, and only a status of "true" stores the
						// notice and closes the screen; any other status shows the server's
						// message.
						if(strResponse !=null){
							try {
								BaseMessageResultData mBaseMessageResultData = new BaseMessageResultData();
								Gson versionGson = new Gson();
								mBaseMessageResultData = versionGson.fromJson(strResponse, BaseMessageResultData.class);
								if ("true".equals(mBaseMessageResultData.getStatus())) {
									// 设置发送时间
									MessageResultData mMessageResultData = mBaseMessageResultData.getResultData();
									// The server's send time becomes the notice time, or "0" when
									// it gives none.
									if(mMessageResultData.getSendertime() != null){
										nm.setCreateTime(mMessageResultData.getSendertime());
									}else{
										nm.setCreateTime("0");
									}
									String megId = mBaseMessageResultData.getMessage();
									// An empty msgid falls back to the response's message field as
									// the notice id.
									if("".equals(mMessageResultData.getMsgid())){
										megId = mBaseMessageResultData.getMessage();
									}else{
										megId = mMessageResultData.getMsgid();
									}
									nm.setId(megId);
									// The sent notice is stored locally under the id chosen above
									// before the screen closes.
									NoticeMsgDB noticeDB = new NoticeMsgDB(context, null);
									noticeDB.save(nm);
									final String noticeID = megId;
									// One status row per recipient is written off the UI thread,
									// into a database named after the sender's local JID part plus
									// "_noticeStatusDB".
									BeemApplication.getContext().execBackgroundTask(new Runnable() {
										@Override
										public void run() {
											NoticeMsgStatusDB nmsdb = new NoticeMsgStatusDB(context,StringUtils.parseName(selfJID) + "_noticeStatusDB");
											// Rows come from groupMembers, the tree nodes matched
											// when recipients were chosen, each keyed by the
											// notice id and the member's local JID part.
											for (TreeModel mTreeModel : groupMembers) {
												NoticeStatusModel mNoticeStatusModel = new NoticeStatusModel();
												mNoticeStatusModel.setId(noticeID);
												mNoticeStatusModel.setToJID(StringUtils.parseName(mTreeModel.getBytalkjid()));
												mNoticeStatusModel.setToName(mTreeModel.getNodename());
												nmsdb.save(mNoticeStatusModel);
											}
										}
									});
									
									// The screen closes right after the background write is
									// queued; the write does not wait for it.
									finish();

								} else {
									showToast(mBaseMessageResultData.getMessage());
								}
							} catch (Exception e2) {
								showToast(getString(R.string.notice_send_error));
								e2.printStackTrace();
							} finally {
								// Any parsed response, good or bad, closes the dialog and frees
								// the send flag.
								if (pb_notice_sending != null) {
									pb_notice_sending.dismiss();
									noticeIsSending = false;
								}
							}
						}
					}
				});
			} catch (Exception e) {
				// Errors while building the request are only logged, leaving the dialog and flag
				// as they were.
				e.printStackTrace();
			}
		
		} else {
			// Reached only when the handler path sends with an empty body, since rightButtonClick
			// checks the body first.
			showToast(getString(R.string.input_text_first));
		}
	}
	/**
	 * 对里面的各个方法进行了判断！！
	 */
	@Override
	public void rightButtonClick(View view) {
		// Checks run in order: connectivity, rapid double tap, send in progress, recipients
		// chosen, non-blank body, then the attachment's own requirement.
		if (!NetTool.isConnected(NotificationNew.this)) {
			showToast(R.string.off_line_or_not_connected);
		} else {
			// A second tap inside the double-click window is dropped silently.
			if (ViewUtils.isFastDoubleClick())
				return;
			////避免用户 重复发送
			System.out.println("noticeIsSending = "+noticeIsSending);
			if(noticeIsSending){
				showToast(getString(R.string.notice_issendding));
				return ;
			}
			// Recipients must have resolved to at least one tree node, not just a group name.
			if (groupName == null || groupMembers == null || groupMembers.length == 0) {
				showToast(getString(R.string.choose_group_first));
				return;
			}
			String content = notice_body.getText().toString();
			if (content != null && !"".equals(content.trim())) {
				if (attenchmentType == 0)//等于零 为发送文字
				{
					// Text-only notices skip the upload and post straight to the send endpoint.
					pb_notice_sending = ZHGUtils.createLoadingDialog(context,null);
					sendNotice(attenchmentType);
				} else if (attenchmentType == MEDIA_WITH_VIDEO)//麦克风录的录音
				{
					// A voice notice needs a recorded file path before uploading.
					if (tempFilePath != null && !"".equals(tempFilePath)) {
						pb_notice_sending = ZHGUtils.createLoadingDialog(context,null);
						upload(tempFilePath, true, attenchmentType);
						noticeIsSending = true;
					} else {
						showToast(getString(R.string.record_sound_first));
					}
				} else if (MEDIA_WITH_PHOTO ==attenchmentType || CAMERA_WITH_VIDEO ==attenchmentType)//为图片 或者视频
				{
					// Image and video notices are only uploaded once their thumbnail exists, since
					// upload sends that thumbnail with the file; the toast names the missing kind.
					if (TextUtils.isEmpty(imageSmallSuoLiePath)) {
						if (MEDIA_WITH_PHOTO ==attenchmentType) {
							showToast(getString(R.string.record_video_first));
						} else {
							showToast(getString(R.string.record_image_first));
						}
					} else {
						pb_notice_sending = ZHGUtils.createLoadingDialog(context,null);
						// The dialog and flag stay up until the upload callback either fails or
						// leads through SEND_NOTICE to sendNotice.
						upload(tempFilePath, true, attenchmentType);
						noticeIsSending = true;
					}

				}
			} else {
				showToast(getString(R.string.input_text_first));
			}

		}
	}
	/*************************************************** 上传文件到服务器 ********************************************************/
	private void upload(String fileName, boolean isbig, int attctype) {
		// A fresh control object goes to each upload task; the isbig argument and URL_STR are not
		// used for the upload itself.
		HttpControl control = new HttpControl(false);
		String URL_STR = SharePreferenceParamsManager.getInstance().getFileUploadUrl();
		/********** 获得上传到服务器的文件名 **********/
		remoteFileName = FileUtils.getOutputMediaFileName4Notice(attctype, loginName);
		// Branches on the attenchmentType field, which matches attctype as upload is called from
		// rightButtonClick.
		if (attenchmentType == MEDIA_WITH_VIDEO) {
			saveToDbRealPath = fileName;
			// Voice files upload with no thumbnail and no extra parameters.
			new UploadAsyncTask("MSG_MIME_VOICE",null, fileName,remoteFileName,control,new HttpProgressCallBack() {
								@Override
								public void onComplete(Exception e, String strResponse) {
									// A transport error or an empty body counts as failure, as
									// does any result other than "OK" in either letter case.
									if (e != null || TextUtils.isEmpty(strResponse)) {
										if (e != null) {
											e.printStackTrace();
										}
										uploadFail();
									} else {
										LZL.i("strResponse:" + strResponse);
										UploadFileResult mUploadFileResult = new UploadFileResult();
										Gson gson = new Gson();
										mUploadFileResult = gson.fromJson(strResponse,UploadFileResult.class);
										String result = mUploadFileResult.getResult();
										if ("OK".equalsIgnoreCase(result)) {
											// Success hands off to the UI handler, which calls
											// sendNotice with the same attachment type.
											myHandler.sendEmptyMessage(SEND_NOTICE);
										} else {
											uploadFail();
										}
									}
								}
								@Override
								public void onLoading(int progress) {
								}
							}).execute();
		} else {

			saveToDbRealPath = fileName;
			LZL.e("upload url is %s", URL_STR);
			Map<String, Object> params = new HashMap<String, Object>();
			LZL.i("nativeCode:"+nativeCode);
			// Image and video uploads carry the capture source and, when the location feature is
			// on and a fix exists, its longitude and latitude.
			params.put("native", String.valueOf(nativeCode));
			if(FurtherControl.hasFurther(context, "location_further")){
				GpsInfo gpsInfo = locationManager.getLastLocationInfo();
				if(gpsInfo !=null){
					LZL.i("获取到了位置longitude=="+gpsInfo.getLongitude()+",latitude=="+gpsInfo.getLatitude());
					params.put("longitude", gpsInfo.getLongitude());
					params.put("latitude", gpsInfo.getLatitude());
				}else{
					LZL.i("没获取到位置");
				}
			}
			// Only a video attachment is labelled MSG_MIME_VIDEO; any other non-voice type uploads
			// as an image.
			String extentionType = "MSG_MIME_IMAGE";
			if (attenchmentType == MEDIA_WITH_PHOTO) {
				extentionType = "MSG_MIME_VIDEO";
			}
			// The thumbnail path is uploaded together with the main file for images and videos.
			new UploadAsyncTask(extentionType,imageSmallSuoLiePath, fileName,remoteFileName,control,new HttpProgressCallBack() {
								@Override
								public void onComplete(Exception e, String strResponse) {
									if (e != null || TextUtils.isEmpty(strResponse)) {
										if (e != null) {
											e.printStackTrace();
										}
										uploadFail();
									} else {
										LZL.i("strResponse:" + strResponse);
										UploadFileResult mUploadFileResult = new UploadFileResult();
										Gson gson = new Gson();
										mUploadFileResult = gson.fromJson(strResponse,UploadFileResult.class);
										String result = mUploadFileResult.getResult();
										if ("OK".equalsIgnoreCase(result)) {
											myHandler.sendEmptyMessage(SEND_NOTICE);
										} else {
											uploadFail();
										}
									}
								}
								@Override
								public void onLoading(int progress) {
								}
							},params).execute();
		}
	}
	private void uploadFail() {
		// Runs on the UI thread so the dialog and toast are touched there whatever thread the
		// callback arrives on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pb_notice_sending != null&& pb_notice_sending.isShowing()) {
					pb_notice_sending.dismiss();
				}
				// Clearing the flag lets the user press send again after a failed upload.
				noticeIsSending = false;
				showToast(R.string.upload_fail);
			}
		});
	}

	private void releaseRetriever() {
		try {
			// Called from finally blocks so the retriever is freed whether or not the duration
			// could be read; release errors are only logged.
			tempMediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Intent getTakePickIntent(File f) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size photo to the given file instead of
		// returning a small bitmap.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	//录制视频的初始化
	private Intent getTakeVideoIntent() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 asks the camera app for low-quality video, which keeps files small.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// The output file is only set on newer platform levels; otherwise the video's location
		// comes back in the result Intent.
		if (ZHGUtils.hasJellyBean2()) {
			cameraVideoPath = FileUtils.getOutputMediaFileUri(context, loginName,2);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(cameraVideoPath)));
		}
		// Capture is limited to 60 seconds and 30,000,000 bytes.
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);// 60s
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,30000000L);
		return intent;
	}
	
	/**
	 * Returns true for a null or empty path, or once delete() has been called on an existing
	 * regular file; a non-empty path with no such file returns false.
	 */
	private boolean deleteFileAccordToPath(String tempFilePath){
		boolean deleteSuccess =false;
		if(tempFilePath !=null && !"".equals(tempFilePath)){//如果文件路径存在
			File tempFile = new File(tempFilePath);
			if(tempFile.isFile() && tempFile.exists()){//并且文件存在
				tempFile.delete();				
				deleteSuccess =true;
			}
			
		}else{
			deleteSuccess = true;
		}
		return deleteSuccess;
	}
	
	/**
	 * Activity的返回监听
	 * 
	 * 照相,录制视频,选择视频
	 */
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the current draft unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_WITH_PHOTO://照相完后执行
			// A photo goes through the compression screen first; its result arrives as
			// SHOW_IMAGE_CAN_ZOOM.
			startPhotoZoom(cameraPhotoPath, false);
			break;
		case CAMERA_WITH_VIDEO://录制视频完成后执行
			// With no result Intent, the video was written to the path set in getTakeVideoIntent.
			// If that file is missing, nothing is offered and the current attachment stays.
			final String recordedVideo;
			if(data == null)//代表此视频是刚刚录制的
			{
				if (cameraVideoPath != null && new File(cameraVideoPath).exists()) {
					recordedVideo = cameraVideoPath;
				} else {
					break;
				}
			}
			else{//视频是从系统中选取的
				recordedVideo = ZHGUtils.getRealPathFromURI(data.getData(), NotificationNew.this);
			}
			if (recordedVideo != null) {//代表选取的视频是存在的
				File file = new File(recordedVideo);
				// The size shown in the confirm dialog is in decimal megabytes.
				fileSize = ((double) file.length()) / 1000000;
				tempMediaPlayer = new MediaMetadataRetriever();
				//视频时长
				try {
					tempMediaPlayer.setDataSource(recordedVideo);
					// If the duration can't be read, videoFileLength keeps its earlier value.
					videoFileLength = Integer.parseInt(tempMediaPlayer.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					releaseRetriever();
				}
				AlertDialog.Builder videoBuilder = new AlertDialog.Builder( NotificationNew.this);
				// The user confirms the size before the video becomes the attachment; cancelling
				// leaves the draft unchanged.
				videoBuilder.setMessage(getString(R.string.message_send_vedionotice,String.format("%.2f", fileSize)));
				videoBuilder.setTitle(R.string.voice_label_dialog_title);
				videoBuilder.setPositiveButton(R.string.OkButton,new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
												// The video becomes the attachment only on confirm,
												// and its preview appears once getVedioThumbnailPath
												// has saved a thumbnail.
												tempFilePath = recordedVideo;
												attenchmentType = MEDIA_WITH_PHOTO;
												getVedioThumbnailPath(recordedVideo);//时长放了 来获得缩略图保存到指定的文件
											}
										});
				videoBuilder.setNegativeButton(R.string.CancelButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				videoBuilder.create().show();
			}
			break;
		case MEDIA_WITH_PHOTO://图片已从系统中选取
			// A picked picture must resolve to a file path that FileUtils accepts as an image,
			// otherwise the pick is ignored.
			if (data != null && data.getData() != null) {
				String path = ZHGUtils.getRealPathFromURI(data.getData(),NotificationNew.this);
				if (FileUtils.isImage(path)) {
					startPhotoZoom(path, true);
				}
			}
			break;
			
		case MEDIA_WITH_VIDEO:// 视频已从系统选取
		
			if (data != null && data.getData() != null) {
				final String pathVideo = ZHGUtils.getRealPathFromURI(data.getData(), NotificationNew.this);
				// A picked video needs a resolvable path that FileUtils accepts as video, then
				// follows the same size and duration confirmation as a recorded one.
				if (pathVideo != null && FileUtils.isVideo(pathVideo)) {
					File pickedFile = new File(pathVideo);
					fileSize = ((double) pickedFile.length()) / 1000000;
					tempMediaPlayer = new MediaMetadataRetriever();
					try {
						tempMediaPlayer.setDataSource(pathVideo);
						String timeLength = tempMediaPlayer
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						videoFileLength = Integer.parseInt(timeLength) / 1000;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						releaseRetriever();
					}
					AlertDialog.Builder pickedVideoBuilder = new AlertDialog.Builder(NotificationNew.this);
					pickedVideoBuilder.setMessage(getString(R.string.message_send_vedionotice,
									String.format("%.2f", fileSize)));
					pickedVideoBuilder.setTitle(R.string.voice_label_dialog_title);
					pickedVideoBuilder.setPositiveButton(R.string.OkButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									tempFilePath = pathVideo;
									getVedioThumbnailPath(pathVideo);
									attenchmentType = MEDIA_WITH_PHOTO;
								}
							});
					pickedVideoBuilder.setNegativeButton(R.string.CancelButton,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					pickedVideoBuilder.create().show();
				}
			}
			break;
			
		//保存图片完成后显示缩放的图片
		case SHOW_IMAGE_CAN_ZOOM:
			// The compressed image from ImageCompressionActivity returns under the "PATH" extra
			// and is only attached after the user confirms.
			AlertDialog.Builder builder = new AlertDialog.Builder( NotificationNew.this );
			builder.setMessage(getString(R.string.message_send_picnotice));
			builder.setTitle(R.string.voice_label_dialog_title);
			builder.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							//得到压缩后图片的大路径
							String imageBigSuoLiePath = data.getExtras().getString("PATH");
							tempFilePath = imageBigSuoLiePath;
							// The thumbnail is saved to a file and its path becomes
							// imageSmallSuoLiePath, which rightButtonClick requires before
							// uploading.
							Bitmap bitmap = ImageUtil.getImageThumbnail(imageBigSuoLiePath, 60, 85);
							//返回的是图片小路径的真实路径
							imageSmallSuoLiePath = ImageUtil.bitmapSaveLocal4Notice(bitmap,imageBigSuoLiePath,loginName);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							FileInputStream dis = null;
							try {
								if (imageSmallSuoLiePath != null) {
									dis = new FileInputStream(new File(imageSmallSuoLiePath));
									Bitmap bitmap = BitmapFactory.decodeStream(dis);
									BitmapDrawable bd = new BitmapDrawable(getResources(),bitmap);
									// The preview drawable keeps its own width but is drawn 70
									// pixels tall.
									bd.setBounds(0, 0,bd.getIntrinsicWidth(), 70);
									noticeChatText.setCompoundDrawables(bd,null, null, null);
									noticeChatText.setText("");
									noticeChatText.setVisibility(View.VISIBLE);
									noticeChatText.setText("");
									// 是一张图片
									attenchmentType = CAMERA_WITH_VIDEO;
									notice_chat_attchment_delete.setVisibility(View.VISIBLE);
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								if (null != dis) {
									try {
										dis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}.execute();
				}
			});
			builder.setNegativeButton(R.string.CancelButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
	
		case CHOOSE_GROUP :
			// The loading dialog covers the node scan, which runs in the background because it
			// reads every tree node.
			final Dialog dialog = ZHGUtils.createLoadingDialog(context, null);
			BeemApplication.getContext().execBackgroundTask(new Runnable() {
				@Override
				public void run() {
					// The picker returns a group name, a size label and the chosen JIDs as local
					// parts, which replace any earlier selection.
					groupName = data.getStringExtra("groupName");
					sendSize = data.getStringExtra("sendSize");
					choosedMemberJidList = data.getStringArrayListExtra("groupMembers");
					Map<String,TreeModel> sendto = new HashMap<String,TreeModel>();
					List<TreeModel> gts = TreeDBOperation.getAllNodes();	
					// Each tree node whose JID local part equals a chosen JID is kept, keyed by
					// that JID, so duplicate nodes for one JID collapse to the last one found:
					// chosen ["u1","u2"] with nodes u1, u2, u1 yields two members.
					for(TreeModel g : gts ){
						for(int i=0;i<choosedMemberJidList.size();i++){
							if(StringUtils.parseName(g.getBytalkjid()).equals(choosedMemberJidList.get(i))){
								sendto.put(choosedMemberJidList.get(i), g);
							}
						}
					}
					List<TreeModel> ss = new ArrayList<TreeModel>();
					for(Iterator<String> it = sendto.keySet().iterator();it.hasNext();){
						String key = it.next().toString();
						ss.add(sendto.get(key));
					}
                    // groupMembers follows HashMap key order, not the order of the selection.
                    groupMembers = ss.toArray(new TreeModel[sendto.size()]);
                    
                    // The UI update is posted back so the dialog and label change on the handler's
                    // thread.
                    myHandler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							notice_sendTo.setText(groupName + sendSize);
						}
					});
				}
			});
			break;
		default:
			LZL.i(TAG, "onActivityResult : invalid request code");
			break;		
		}
	}
	
	/**
	 * 打开图片压缩界面
	 * @param path
	 */
	private void startPhotoZoom(String path, boolean fromMedia) {
      FileInputStream dis = null;
      try {
          File file = new File(path);
          // A missing file quietly skips the compression screen.
          if (!file.exists()) {
              return;
          }
          // Opening the stream checks that the file can be read; any failure skips the compression
          // screen, and the stream is closed in finally either way.
          dis = new FileInputStream(file);
          Intent intent = new Intent(this, ImageCompressionActivity.class);
          intent.putExtra("PATH", path);
          startActivityForResult(intent, SHOW_IMAGE_CAN_ZOOM);
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          if (null != dis) {
              try {
                  dis.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
  }
	
	/**
	 * 得到视频的缩略图
	 * @param vedioPath
	 */
	private void getVedioThumbnailPath(final String vedioPath) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// A micro-kind frame from the video is scaled to a thumbnail, then overlaid with
				// the video marker.
				Bitmap bitmap = ImageUtil.getVideoThumbnail(vedioPath, 60, 85,MediaStore.Images.Thumbnails.MICRO_KIND);
				//包括警示/播放标志
				float scale = getResources().getDisplayMetrics().density;
				// The thumbnail width is turned from dp into pixels with rounding: a 60-wide
				// bitmap at density 2.0 gives (int)(120.5) = 120, so 30 is passed for both overlay
				// sizes.
				int pixels = (int) (bitmap.getWidth()*scale + 0.5f);
				bitmap = ImageUtil.handleVideoThumbnail(getApplicationContext(), bitmap,R.drawable.video,pixels/4,pixels/4);
				//返回的是图片小路径的真实路径
				imageSmallSuoLiePath = ImageUtil.bitmapSaveLocal4Notice(bitmap, vedioPath,loginName);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The preview only appears once a thumbnail file was saved.
				if (imageSmallSuoLiePath != null) {
					FileInputStream dis = null;
					try {
						if(imageSmallSuoLiePath == null){
							return ;
						}
						dis = new FileInputStream(new File(imageSmallSuoLiePath));
						Bitmap bitmap = BitmapFactory.decodeStream(dis);
						Drawable[] drawables = new Drawable[1];
						BitmapDrawable bd1 = new BitmapDrawable(getResources(),bitmap);
						bd1.setGravity(Gravity.CENTER);
						drawables[0] = bd1;
						LayerDrawable layer = new LayerDrawable(drawables);
						layer.setLayerInset(0, 0, 0, 0, 0 );//实际上是设置每一个Drawable的四个边的空白
						// The thumbnail is drawn centred in a layer 40 pixels tall, keeping its
						// own width.
						layer.setBounds(0, 0, bd1.getIntrinsicWidth(), 40);
						noticeChatText.setCompoundDrawables(layer,null,null,null);
						// The label shows the duration with one decimal, e.g. 12 seconds shows
						// "12.0s".
						noticeChatText.setText(String.format("%.1f", videoFileLength) + "s");
						noticeChatText.setVisibility(View.VISIBLE);
						notice_chat_attchment_delete.setVisibility(View.VISIBLE);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (null != dis) {
							try {
								dis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}.execute();
	}

	
	/**
	 * Broadcast action and boolean extra key that SendNoticeBC listens for while the screen is
	 * resumed.
	 */
	public static final String SEND_NOTICE_ACTION = "SEND_NOTICE_ACTION";
	public static final String SEND_NOTICE_RESULT_KEY = "SEND_NOTICE_RESULT_KEY";
	public static final long COUNTDOWNBEGIN = 49000L;
	private SendNoticeBC sendNoticeBC;
	/**
	 * Receiver for SEND_NOTICE_ACTION results, registered in onResume and unregistered in onPause.
	 */
	private class SendNoticeBC extends IBroadCastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any result closes the loading dialog and frees the send flag.
			pb_notice_sending.dismiss();
			noticeIsSending = false;
			// 获得发送结果
			boolean result = intent.getBooleanExtra(SEND_NOTICE_RESULT_KEY, false);
			// A true result clears the body and attachment path and closes the screen; false keeps
			// the draft and shows an error toast.
			if (result) {
				showToast(getString(R.string.send_success));
				notice_body.setText("");
				tempFilePath = null;
				noticeChatText.setText("");
				finish();
			}else{
				showToast(getString(R.string.notice_send_error));
			}
		
		}
		
	}
}

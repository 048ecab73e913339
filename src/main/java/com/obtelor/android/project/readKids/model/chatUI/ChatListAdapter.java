/*
 * Binds a list of MessageModel rows to chat bubbles, using a right-hand layout for sent messages
 * and a left-hand one for received ones. getView picks the content view by mime and fills in the
 * time, avatar and send or read state. Clicks and long clicks come back to this adapter through
 * each view's tag, and it turns them into ChatListListener calls or into activities for maps,
 * images and video. One ChatMediaPlayer is shared by all rows, so only one voice clip plays at a
 * time. The owner fills the list with setData and stops or releases the player with
 * stopMediaPlayer and Destory.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatLogic.ChatListListener;
import com.obtelor.android.project.readKids.service.location.AbstractLocationMap;
import com.obtelor.android.project.readKids.service.location.GpsInfo;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ChatImageViewActivity;
import com.obtelor.android.project.readKids.ui.ChatVitamioVideoView;
import com.obtelor.android.project.readKids.ui.adapter.ViewHolder;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.ChatMediaPlayer;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.LoadFileTask;
import com.obtelor.android.project.readKids.utils.MessageParserAdapter;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.UpRefreshListview;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 聊天记录：收、发两种行，按mime显示文字（含表情）、位置、语音、图片、视频、贴图；
 * 发出的消息显示发送中/失败（点击重发）、上传进度、单聊的已读；长按：转发、删除、清空、重发
 */
public class ChatListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	private final Context context;
	private final ChatListListener listener;
	private final boolean isSingleChat;
	private final LayoutInflater inflater;
	private final MessageParserAdapter parserAdapter;
	/**
	 * Shared by every row. getView asks it whether a row's message id is the one playing, so a
	 * recycled row can restart or drop the speaker animation.
	 */
	private final ChatMediaPlayer mediaPlayer = new ChatMediaPlayer();
	/**
	 * The adapter's own list. setData copies into it, so later changes to the caller's list are
	 * not shown until setData is called again.
	 */
	private final List<MessageModel> data = new ArrayList<MessageModel>();
	/**
	 * Read once when the adapter is built. Sent rows show this JID's avatar instead of the
	 * message's sender.
	 */
	private final String selfJID = AccountManager.getInstance().getSelfJID();

	public ChatListAdapter(Context context, ChatListListener listener, boolean isSingleChat, UpRefreshListview listView) {
		this.context = context;
		this.listener = listener;
		this.isSingleChat = isSingleChat;
		inflater = LayoutInflater.from(context);
		parserAdapter = new MessageParserAdapter(context);
	}

	/**
	 * The list is replaced, not appended to, and the ListView is told to redraw every row.
	 */
	public void setData(List<MessageModel> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	public void stopMediaPlayer() {
		mediaPlayer.reset();
	}

	public void Destory() {
		mediaPlayer.destory();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a message when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There must be exactly two types, matching the two layouts. That way a recycled
		// convertView always has the layout the row needs: 1 for sent, 0 for received.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSend(data.get(position)) ? 1 : 0;
	}

	/**
	 * A message counts as sent only when sendOrRcv is exactly "1". Any other value, including
	 * null, is treated as received.
	 */
	private static boolean isSend(MessageModel msg) {
		return "1".equals(msg.getSendOrRcv());
	}

	/** 单聊是对方，群聊是发言的成员 */
	private String avatarJID(MessageModel msg) {
		return isSingleChat ? msg.getFromJID() : msg.getGroupMemberJID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageModel msg = data.get(position);
		boolean send = isSend(msg);
		if (convertView == null) {
			// Inflation happens only when there is nothing to recycle. Every setter below must
			// therefore reset state that an earlier message may have left on the view.
			convertView = inflater.inflate(send ? R.layout.chat_item_right : R.layout.chat_item_left, parent, false);
		}
		// 与上一条显示的时间相同时不再显示
		String time = ZHGUtils.getShowTime(msg.getTimeStamp());
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		tv_time.setText(time);
		// The first row always shows its time. A later row hides it when getShowTime yields the
		// same string for it and for the row above, so a burst of messages shows one time label.
		tv_time.setVisibility(position > 0 && TextUtils.equals(time, ZHGUtils.getShowTime(data.get(position - 1).getTimeStamp()))
				? View.GONE : View.VISIBLE);

		ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
		AvatarShowAdapter.getinstance().showAvatarThumb(iv_avatar, send ? selfJID : avatarJID(msg));
		iv_avatar.setTag(msg);
		// The listener is cleared on sent rows so a recycled view cannot keep an old click
		// handler. Only other people's avatars open a profile.
		iv_avatar.setOnClickListener(send ? null : this);

		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		ImageView iv_content = ViewHolder.get(convertView, R.id.iv_content);
		TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);
		// The tag carries the message to onClick and onLongClick, which have no position to look
		// it up.
		for (View v : new View[] { tv_content, iv_content }) {
			v.setTag(msg);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
		// The icon and state text are cleared first. Otherwise a recycled voice row would keep its
		// speaker icon, and a recycled sent row its "42%" or read label.
		tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tv_state.setText(null);
		String mime = msg.getMime();
		// Image, video and sticker ("MSG_MIME_FACE") messages use the ImageView. All other mimes,
		// including unknown ones, fall through to the text view.
		boolean isMedia = "MSG_MIME_IMAGE".equals(mime) || "MSG_MIME_VIDEO".equals(mime) || "MSG_MIME_FACE".equals(mime);
		tv_content.setVisibility(isMedia ? View.GONE : View.VISIBLE);
		iv_content.setVisibility(isMedia ? View.VISIBLE : View.GONE);
		if ("MSG_MIME_VOICE".equals(mime)) {
			// The duration is shown with a trailing double quote, so a resLength of 5 reads as 5".
			tv_content.setText(msg.getResLength() + "\"");
			if (mediaPlayer.checkIsPlaying(msg.getId())) {
				mediaPlayer.startAnimation(tv_content);
			} else {
				tv_content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.speaker_03, 0, 0, 0);
			}
			// Only a received voice message whose voice_isread is not "true" shows the unread
			// label. playVoice sets that flag when the clip is played.
			if (!send && !"true".equals(msg.getVoice_isread())) {
				tv_state.setText(R.string.chat_unread);
			}
		} else if ("MSG_MIME_LOCATION".equals(mime)) {
			tv_content.setText(context.getString(R.string.chat_location, msg.getLocation()));
		} else if ("MSG_MIME_FACE".equals(mime)) {
			// Stickers are loaded from the app's assets under stickers/ by remote file name, not
			// downloaded.
			showSticker(iv_content, "stickers/" + msg.getRemoteFileName());
		} else if (isMedia) {
			// 缩略图：本地的，否则服务器上的 <remoteFileName>.png
			String thumb = msg.getLocalThumbnailFilePath();
			// A local thumbnail is used when the file exists. Otherwise the server URL is built
			// from the remote file name plus the png suffix.
			ImageLoader.getInstance().displayImage(FileUtils.isFileExists(thumb) ? ImageDownloader.Scheme.FILE.wrap(thumb)
					: ZHGUtils.getDownloadURLFromFile(context, msg.getRemoteFileName() + FileUtils.getPngScheme()), iv_content);
		} else {
			// Plain text goes through MessageParserAdapter.replace so that emoticon codes in the
			// body are rendered.
			tv_content.setText(parserAdapter.replace(msg.getBody()));
		}

		if (send) {
			boolean sending = "true".equals(msg.getIsSending());
			boolean error = "true".equals(msg.getIsError());
			ImageView iv_error = ViewHolder.get(convertView, R.id.iv_error);
			iv_error.setVisibility(error ? View.VISIBLE : View.GONE);
			iv_error.setTag(msg);
			iv_error.setOnClickListener(this);
			// The spinner shows only while sending and not failed. A failed message shows the
			// error icon instead, and tapping it resends.
			ViewHolder.get(convertView, R.id.pb_sending).setVisibility(sending && !error ? View.VISIBLE : View.GONE);
			Integer progress = msg.getProgressLoader();
			// A percentage is shown only for media uploads between 0 and 99. For example, progress
			// 42 shows "42%", while 100 or null falls through to the read label.
			if (sending && isMedia && progress != null && progress >= 0 && progress < 100) {
				tv_state.setText(progress + "%");
			} else if (isSingleChat && !sending && !error) {
				tv_state.setText("true".equals(msg.getIsRead()) ? R.string.chat_readed : R.string.chat_unread);
			}
		} else {
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			tv_name.setText(msg.getFromNickName());
			// Names are shown only in group chats, where several senders share one screen.
			tv_name.setVisibility(isSingleChat ? View.GONE : View.VISIBLE);
			// 单聊：显示了就发已读回执
			if (isSingleChat && "false".equals(msg.getIsRead())) {
				// The model is marked read before notifying, so binding the same row again does
				// not fire a second onReaded. Only the exact value "false" triggers this; null
				// does not.
				msg.setIsRead("true");
				listener.onReaded(msg);
			}
		}
		return convertView;
	}

	private void showSticker(ImageView iv, String assetPath) {
		try {
			// The asset is first tried as an animated GIF. If that throws IOException, ImageLoader
			// displays the same asset as a still image.
			GifDrawable gif = new GifDrawable(context.getAssets(), assetPath);
			iv.setImageDrawable(gif);
			gif.start();
		} catch (IOException e) {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.ASSETS.wrap(assetPath), iv);
		}
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener in getView carries its MessageModel as the tag.
		MessageModel msg = (MessageModel) v.getTag();
		String mime = msg.getMime();
		// The avatar and error icon are checked by id before mime, because they carry the same
		// message as the content views.
		if (v.getId() == R.id.iv_avatar) {
			listener.onAvaterClick(msg.getFromNickName(), avatarJID(msg));
		} else if (v.getId() == R.id.iv_error) {
			listener.onReSend(msg);
		} else if ("MSG_MIME_VOICE".equals(mime)) {
			// The cast holds because voice messages are shown in tv_content, the only TextView
			// given this listener.
			playVoice(msg, (TextView) v);
		} else if ("MSG_MIME_LOCATION".equals(mime) && msg.getLatitude() != null && msg.getLongitude() != null) {
			context.startActivity(AbstractLocationMap.createIntent(context,
					new GpsInfo(msg.getLatitude(), msg.getLongitude(), msg.getLocation()), false));
		} else if ("MSG_MIME_IMAGE".equals(mime)) {
			// The ids of every image in the chat are collected in list order and passed with the
			// tapped one, so the viewer can page through all of them.
			ArrayList<String> ids = new ArrayList<String>();
			for (MessageModel m : data) {
				if ("MSG_MIME_IMAGE".equals(m.getMime())) {
					ids.add(m.getMsgID());
				}
			}
			context.startActivity(new Intent(context, ChatImageViewActivity.class).putExtra(ChatImageViewActivity.MESSAGE_ID, msg.getMsgID())
					.putStringArrayListExtra(ChatImageViewActivity.MESSAGEID_LIST, ids));
		} else if ("MSG_MIME_VIDEO".equals(mime)) {
			// 本地有就直接播，否则下载到聊天目录 <remoteFileName>.mp4
			String path = msg.getLocalFilePath();
			if (!FileUtils.isFileExists(path)) {
				// The fallback file keeps only the last part of the remote name. For example,
				// remote name a/b/clip gives clip.mp4 in the chat file root directory.
				path = new File(AppFileDirManager.getInstance().getChatFileRootDir(), new File(msg.getRemoteFileName()).getName() + ".mp4").getPath();
			}
			// If a file exists at the path, it is passed as the source. Otherwise the remote file
			// name is passed as the source, with the path as the second argument.
			context.startActivity(ChatVitamioVideoView.createIntent(context, FileUtils.isFileExists(path) ? path : msg.getRemoteFileName(), path));
		}
	}

	/** 没有本地文件时先下载；收到的语音播放即为已听 */
	private void playVoice(final MessageModel msg, final TextView tv) {
		// Without a local file, the clip is downloaded first, and playback waits for the download
		// to finish.
		if (!FileUtils.isFileExists(msg.getLocalFilePath())) {
			new LoadFileTask(ZHGUtils.getDownloadURLFromFile(context, msg.getRemoteFileName())) {
				@Override
				public void onPostExecute(String path) {
					if (path == null) {
						Toast.makeText(context, R.string.notice_redownload_vediofail, Toast.LENGTH_SHORT).show();
					} else {
						// The new path is stored and passed to onUpdate before retrying. The
						// recursive call then finds the file and continues to playback.
						msg.setLocalFilePath(path);
						listener.onUpdate(msg);
						playVoice(msg, tv);
					}
				}
			}.execute();
			return;
		}
		// A received clip counts as listened when its playback starts. notifyDataSetChanged
		// removes the unread label from its row.
		if (!isSend(msg) && !"true".equals(msg.getVoice_isread())) {
			msg.setVoice_isread("true");
			listener.onVoiceReaded(msg);
			notifyDataSetChanged();
		}
		// The message id lets getView tell, for a rebound row, whether this clip is the one now
		// playing.
		mediaPlayer.play(msg.getLocalFilePath(), msg.getId(), new ChatMediaPlayer.Listener() {
			@Override
			public void onPlaying() {
				mediaPlayer.startAnimation(tv);
				listener.onVoicePlaying();
			}

			@Override
			public void onStop() {
				mediaPlayer.stopAnimation(tv);
				listener.onVoiceStop();
			}
		});
	}

	@Override
	public boolean onLongClick(View v) {
		final MessageModel msg = (MessageModel) v.getTag();
		String[] items = context.getResources().getStringArray(R.array.chat_menu);
		if (!"true".equals(msg.getIsError())) {
			// Without an error, the menu is cut to its first three entries: forward, delete one,
			// clear all. Resend is offered only for failed messages.
			items = Arrays.copyOf(items, 3);
		}
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					listener.onForwardSend(msg);
				} else if (which == 1) {
					listener.onDeleteOneMessage(msg);
				} else if (which == 2) {
					listener.onDeleteAllMessages();
				} else {
					// Any index past 2 means resend, which can only be chosen when the menu was
					// not cut.
					listener.onReSend(msg);
				}
			}
		}).show();
		// Returning true consumes the long press, so onClick does not also fire for the same
		// touch.
		return true;
	}
}

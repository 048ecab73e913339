/*
 * Runs the shared chat screen for one contact: it loads that contact's message history into an
 * in-memory list, shows it through ChatListAdapter, and takes text, emoji, sticker, voice, photo,
 * video and location input. Sending, database access and read receipts go to the AC_ChatIP
 * presenter, which calls back through onSendMessage and onRefresh. Background work is queued with
 * addThread and dispatched by task id in threadTaskHandler, and list redraws are posted to
 * myHandler as HANDLER_REFRESH_* messages. Broadcasts for this contact arrive through
 * MessageUIBCReceiver and become the same tasks. Subclasses supply the title, the info screen and
 * whether the chat is single or group.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.chatLogic.ChatListListener;
import com.obtelor.android.project.readKids.model.chatLogic.MsgUIBCReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.UIRefreshListener;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.service.location.AbstractLocationMap;
import com.obtelor.android.project.readKids.service.location.GpsInfo;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;
import com.obtelor.android.project.readKids.utils.DialogManager;
import com.obtelor.android.project.readKids.utils.MessageParserAdapter;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.AudioModeView;
import com.obtelor.android.project.readKids.view.ObtelorEditText;
import com.obtelor.android.project.readKids.view.ChatContainerLinearLayout;
import com.obtelor.android.project.readKids.view.UpRefreshListview;

import de.greenrobot.dao.Property;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements AC_ChatIV so the presenter can push sent messages and replacements back, and
 * View.OnClickListener so the four input buttons and the input field share one onClick, dispatched
 * by view id.
 */
public abstract class AC_Chat extends BaitaiBaseActivity implements AC_ChatIV, View.OnClickListener {

	/**
	 * The conversation partner, read from saved state or the "CONTACT" extra and replaced in
	 * onNewIntent; its JID keys every database query, preference and broadcast in this class.
	 */
	protected Contact mContact;

	protected TextView tv_headTitle;
	
	/** 聊天记录 */
	private UpRefreshListview lv_message;
	/**
	 * Built with chatListListener and isSingleChat(), so row actions such as delete, resend and
	 * avatar click come back to this activity.
	 */
	private ChatListAdapter listviewAdapter;
	
	/** 输入框 */
	private ObtelorEditText et_input;
	private ImageButton ibtn_attachment;
	private ImageButton ibtn_expression;
	private Button ibtn_sendMessage;
	private ImageButton ibtn_keyboard;
	
	/** 集合：显示附件选择框以及自定义键盘 */
	private ChatContainerLinearLayout ll_chatconLinearLayout;
	
	/** 正在播放语音 */
	private AudioModeView audioModeView;
	
	/** 自行启动的Activity请求码 */
	private static final int REQUESTCODE_CAMERA_PHOTO = 0x0;
	private static final int REQUESTCODE_CAMERA_VIDEO = 0x1;
	private static final int REQUESTCODE_MEDIA_PHOTO = 0x2;
	private static final int REQUESTCODE_MEDIA_VIDEO = 0x3;
	/**
	 * Requested after a camera or gallery photo; its result carries the cropped file under "PATH".
	 */
	private static final int REQUESTCODE_CROP_PHOTO = 0x4;
	//位置
	private static final int REQUESTCODE_LOCATION = 0x5;
	// 其他Activity请求码
	private static final int REQUESTCODE_ACTIVITY_OTHER = 0x6;
	
	/** 异步线程：读取历史会话 */
	private static final int TASK_LOADMORE = 0x1;
	/** 异步线程：处理对方已读回馈 */
	private static final int TASK_READRECEIPT = 0x2;
	/** 异步线程：处理新信息 */
	private static final int TASK_NEW_MSG = 0x3;
	/** 异步线程：处理信息替代 */
	private static final int TASK_REPLACE_MSG = 0x4;
	/** 异步线程：初始化UI以及数据 */
	private static final int TASK_INIT = 0x5;
	/** 异步线程：处理头像刷新 */
	private static final int TASK_AVATER = 0x6;
	
	/**
	 * Handles the peer having read one of our messages, while TASK_READRECEIPT sends our own
	 * receipt for a message we displayed.
	 */
	private static final int TASK_READED = 0x7;
	
	/** 界面刷新:刷新选中某一条 */
	private static final int HANDLER_REFRESH_SELECTION = 0x10001;
	/** 界面刷新:刷新移动到最底端 */
	private static final int HANDLER_REFRESH_TOBOTTOM = 0x10002;
	/** 界面刷新:刷新不变化 */
	private static final int HANDLER_REFRESH_ONLY = 0x10003;
	
	/** 消息广播接收 */
	private MsgUIBCReceiver msgUIBCReceiver;
	/**
	 * Guards msgUIBCReceiver and destroyed together, so registerBroadcast, reached from TASK_INIT,
	 * cannot register a receiver after onDestroy has unregistered.
	 */
	private final Object receiverLock = new Object();
	/**
	 * Set to true once in onDestroy and never reset; registerBroadcast returns early when it is
	 * set.
	 */
	private boolean destroyed = false;
	
	/** 输入限制 */
	private static final int edit_input_max_length = 500;
	
	/** 按键状态缓存 */
	private ButtonType defaultType = ButtonType.mKeyboardBtn;
	/** 消息列表 */
	private CopyOnWriteArrayList<MessageModel> messageList = new CopyOnWriteArrayList<MessageModel>();
	
	/**
	 * Created in onCreate before initData runs, because TASK_INIT and every listener call into it.
	 */
	private AC_ChatIP chatPresenter;
	/**
	 * Turns bracketed tokens in the input into rich text; both the emoji insert and the text
	 * watcher run input through it.
	 */
	private MessageParserAdapter parserAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is read first so a recreated activity keeps the contact it last showed.
		if (savedInstanceState != null) {
			mContact = savedInstanceState.getParcelable("CONTACT");
		}else {
			mContact = getIntent().getParcelableExtra("CONTACT");
		}
		chatPresenter = new AC_ChatIP(this, this);
		setContentView(R.layout.chat_activity);
		// Views must exist before initListener attaches to them, and initData comes last because
		// it writes et_input and queues TASK_INIT.
		initView();
		initListener();
		initData();
	}

	// ==================================================界面配置===========================================================================//
	/**
	 * 初始化控件
	 */
	private void initView() {
		// 聊天信息界面入口
		Button btn_headRight = (Button) findViewById(R.id.head_right_btn);
		btn_headRight.setText(R.string.string_info);
		btn_headRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfo();
			}
		});
		
		tv_headTitle = (TextView) findViewById(R.id.head_center_tv);
		// 聊天记录
		lv_message = (UpRefreshListview) findViewById(R.id.chat_messages);
		listviewAdapter = new ChatListAdapter(this, chatListListener, isSingleChat(), lv_message);
		lv_message.setAdapter(listviewAdapter);
		// 输入框
		et_input = (ObtelorEditText) findViewById(R.id.chat_input);
		ibtn_attachment = (ImageButton) findViewById(R.id.chat_attachment_btn);
		ibtn_expression = (ImageButton) findViewById(R.id.chat_expression_btn);
		ibtn_keyboard = (ImageButton) findViewById(R.id.chat_keyboard_btn);
		ibtn_sendMessage = (Button) findViewById(R.id.chat_send_message);
		ll_chatconLinearLayout = (ChatContainerLinearLayout) findViewById(R.id.chat_container);
		// 聊天内容解析适配器
		parserAdapter = new MessageParserAdapter(getApplicationContext());
		//正在播放语音
		audioModeView  = (AudioModeView) findViewById(R.id.view_audioModel);
	}
	
	/** 初始化监听操作 */
	private void initListener() {
		// ListView内容区域点击事件拦截
		lv_message.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list returns to keyboard mode and collapses the panel; the keyboard
				// is hidden 300 ms later through myHandler, and returning false lets the list
				// still scroll and handle clicks.
				doHideButton(ButtonType.mKeyboardBtn);
				ll_chatconLinearLayout.hidden();

				myHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ViewUtils.hiddenKeyBoard(AC_Chat.this);
					}
				}, 300);
				return false;
			}
		});
		
		// 下拉刷新
		lv_message.setonRefreshListener(new UpRefreshListview.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// TASK_LOADMORE uses the current list size as the database offset, so each pull
				// fetches the next older page.
				addThread(TASK_LOADMORE);
			}
		});
		
		// 列表项回收
		lv_message.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			@Override
			public void onMovedToScrapHeap(View view) {
				// Only ViewGroup rows are passed to ZHGUtils.recycleView; other scrapped views are
				// left as they are.
				if(view instanceof ViewGroup) {
					ZHGUtils.recycleView((ViewGroup) view);
				}
			}
		});
		
		// 附件选择框
		ibtn_attachment.setOnClickListener(this);
		// emoji&贴图选择框
		ibtn_expression.setOnClickListener(this);
		// 回到自定义键盘
		ibtn_keyboard.setOnClickListener(this);
		// 发送消息
		ibtn_sendMessage.setOnClickListener(this);
		
		// 文字输入监听  & 富文本智能替换
		final InputStatusTextWatcher inputStatusTextWatcher = new InputStatusTextWatcher();
		// A click on the input is handled by onClick's chat_input case, which also resets the
		// buttons and collapses the panel.
		et_input.setOnClickListener(this);
		et_input.registListener(new ObtelorEditText.ObtelorEditTextListener() {
			
			@Override
			public void getType(ObtelorEditText.ShortCutType type) {
				// Stores the shortcut type reported by ObtelorEditText in the watcher;
				// afterTextChanged sets it back to NONE after a replace.
				inputStatusTextWatcher.setShortCutType(type);
			}
		});
		et_input.addTextChangedListener(inputStatusTextWatcher);
		
		et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					doHideButton(ButtonType.mKeyboardBtn);
					ll_chatconLinearLayout.hidden();
				}
			}
		});
		
		// 附件选择回调接口
		ll_chatconLinearLayout.setAttachViewListener(new ChatContainerLinearLayout.OnAttachViewClickInterface() {
			
			@Override
			public void onClick(int position) {
				// Clicks that follow too closely are dropped; positions 0 to 5 start camera photo,
				// camera video, gallery image, gallery video, the voice recorder and the location
				// map, and any other position does nothing.
				if(!ViewUtils.isFastDoubleClick()) {
					switch(position) {
					case 0x0: {
						chatPresenter.takePhoto(REQUESTCODE_CAMERA_PHOTO); break;
					}
					case 0x1: {
						chatPresenter.takeVideo(REQUESTCODE_CAMERA_VIDEO); break;
					}
					case 0x2: {
						// GET_CONTENT with an image MIME type lets any picker answer; the chosen
						// URI is turned into a file path in onActivityResult.
						Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
						intent.setType("image/*");
						startActivityForResult(intent, REQUESTCODE_MEDIA_PHOTO);
						break;
					}
					case 0x3: {
						Intent i = new Intent("android.intent.action.GET_CONTENT", null);
						i.setType("video/*");
						startActivityForResult(i, REQUESTCODE_MEDIA_VIDEO);
						break;
					}
					case 0x04: {
						ll_chatconLinearLayout.showRecodeView();
						break;
					}
					case 0x05:
						// The map returns a GpsInfo under "GPSINFO", which onActivityResult hands
						// to the presenter.
						startActivityForResult(AbstractLocationMap.createIntent(context, null, true),
								REQUESTCODE_LOCATION);
						break;
					default: break;
					}
				}
			}
		});
		
		// 表情&贴图的回调接口
		ll_chatconLinearLayout.setEmojiClickInterface(new ChatContainerLinearLayout.OnEmojiClickInterface() {
			
			@Override
			public void onWipe() {
				// Backspace is simulated with a KEYCODE_DEL down event so the input deletes
				// exactly as the hardware key would.
				et_input.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}
			
			@Override
			public void onStickerClick(StickerModel sticker) {
				// The path is the sticker's directory and file name joined by a slash, e.g. "dir"
				// and "a.gif" give "dir/a.gif".
				String stickerPath = sticker.getParentDir() + "/" + sticker.getFileName();
				chatPresenter.sendStickerMessage(stickerPath, mContact, AC_Chat.this);
			}
			
			@Override
			public void onEmojiClick(String emoji) {
				String inputContent = et_input.getText().toString();
				// Leaves 10 characters of headroom below the 500 limit, so once the input is
				// longer than 490 characters no emoji is inserted.
				if(inputContent.length() > edit_input_max_length - 10) {
					showToast(R.string.chat_content_too_long);
				}else {
					// The emoji name must contain an underscore; the part after the first one is
					// wrapped in brackets, e.g. "e_smile" becomes "[smile]".
					String temp = "[" + emoji.split("_")[1] + "]";
					Editable text = et_input.getEditableText();
					int i = et_input.getSelectionStart();
					text.insert(i, parserAdapter.replace(temp));
					et_input.setText(text);
					// Moves the cursor past the inserted token by its plain length, e.g. cursor 3
					// plus "[smile]" (7 characters) gives 10.
					Selection.setSelection(et_input.getText(), temp.length() + i);
				}
			}
		});
		
		// 语音录制回调接口
		ll_chatconLinearLayout.setRecodeClickInterface(new ChatContainerLinearLayout.OnRecodeClickInterface() {
			
			@Override
			public void onStart() {
				// 暂停ListView中语音播放
				if(listviewAdapter != null) {
					// Any voice playing in the list is stopped, and the list is disabled from
					// onStart until onFinish so rows cannot be tapped while recording.
					listviewAdapter.stopMediaPlayer();
				}
				lv_message.setEnabled(false);
				lv_message.setFocusable(false);
				lv_message.setClickable(false);
			}
			
			@Override
			public void onSend(String filePath, int recTime) {
				// 录音时长最多60秒
				int i = recTime > 60 ? 60 : recTime;
				chatPresenter.sendVoiceMessage(filePath, i, mContact, AC_Chat.this);
			}
			
			@Override
			public void onFinish() {
				lv_message.setEnabled(true);
				lv_message.setFocusable(true);
				lv_message.setClickable(true);
			}
		});
		
	}
	
	/** 初始化数据 */
	private void initData() {
		// Queued first so loading runs while the draft is restored; it also clears and reloads the
		// list when called again from onNewIntent.
		addThread(TASK_INIT);
		// A saved draft is restored only when it was written for this contact's JID; otherwise the
		// input is emptied.
		if(mContact.getJID().equals(PreferencesManager.getInstance().getLastChatPeople())){
			et_input.setText(PreferencesManager.getInstance().getLastChatContent());
		}else {
			et_input.setText("");
		}
	}
	
	/**
	 * 创建聊天界面的Intent
	 * @param chatType "2":群聊;其他:单人聊天
	 */
	public static Intent createIntent(Context context, Contact contact, String chatType) {
		Intent chatIntent = new Intent();
		// "2" selects the group subclass and any other value the single one; a null chatType
		// throws here.
		if(chatType.equals("2")){
			chatIntent.setClass(context,AC_ChatGroup.class);
		}else{
			chatIntent.setClass(context,AC_ChatSingle.class);
		}
		chatIntent.putExtra("CONTACT", contact);
		return chatIntent;
	}

	// ==================================================数据处理===========================================================================//
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 设置未读清零
		Intent it = new Intent(LinkedManObserver.AC_UNREAD_ZERO);
		// The unread-zero broadcast carries the contact JID under the FromJID column name, the
		// same key used by the other broadcasts here.
		it.putExtra(MessageModelDao.Properties.FromJID.columnName, mContact.getJID());
		sendBroadcast(it);
		
		setTitle();
		// The read-statistics flag is set through execBackgroundTask, while pending read receipts
		// are sent from this call directly.
		BeemApplication.getContext().execBackgroundTask(new Runnable() {
			
			@Override
			public void run() {
				chatPresenter.setHasReadStatisticsFlag(mContact.getJID());
			}
		});
		chatPresenter.sendUnSendReadReceipt(mContact.getJID());
		// Redraws the rows on each resume so changes made while the screen was away are shown.
		listviewAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Non-blank input is stored trimmed as this contact's draft; blank input clears the stored
		// draft only when it belongs to this contact, so another contact's draft is kept.
		if(!TextUtils.isEmpty(et_input.getText().toString().trim())){
			PreferencesManager.getInstance().setLastChatContent(mContact.getJID(), 
					et_input.getText().toString().trim());
		}else {
			if(PreferencesManager.getInstance().getLastChatPeople().equals(mContact.getJID())){
				PreferencesManager.getInstance().setLastChatContent("", "");
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// With messages, the newest message id is broadcast so the contact list can show it; with
		// none, the linked-contact row for this contact and the owner is deleted and AC_DELETE_ONE
		// is broadcast.
		if(messageList.size() > 0) {
			MessageModel messageModel = messageList.get(messageList.size() - 1);
			Intent it = new Intent(LinkedManObserver.AC_LASTMESSAGE);
			it.putExtra(MessageModelDao.Properties.MsgID.columnName, messageModel.getMsgID());
			sendBroadcast(it);
		}else {
			String ownerJID = AccountManager.getInstance().getSelfJID();
			// Matches FromJID to the contact and both ToJID and OwnerJID to the signed-in account.
			LinkedContactsDaoImpl.delete(new Property[]{LinkedContactsDao.Properties.FromJID
					, LinkedContactsDao.Properties.ToJID
					, LinkedContactsDao.Properties.OwnerJID}, new String[]{mContact.getJID(), ownerJID, ownerJID});
			
			Intent it = new Intent(LinkedManObserver.AC_DELETE_ONE);
			it.putExtra(MessageModelDao.Properties.FromJID.columnName, mContact.getJID());
			sendBroadcast(it);
		}
		if(listviewAdapter != null){
			listviewAdapter.stopMediaPlayer();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(listviewAdapter != null){
			listviewAdapter.Destory();
		}
		// destroyed is set under the lock before unregistering, so a later registerBroadcast sees
		// it and skips; an exception from unregistering, such as for a receiver never registered,
		// is printed and ignored.
		synchronized (receiverLock) {
			destroyed = true;
			try {
				if(msgUIBCReceiver != null) {
					unregisterReceiver(msgUIBCReceiver);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(ll_chatconLinearLayout != null) {
			ll_chatconLinearLayout.hidden();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the contact is replaced here; initData then queues TASK_INIT, which clears and
		// reloads the list and registers a receiver for the new JID.
		mContact = intent.getParcelableExtra("CONTACT");
		doHideButton(ButtonType.mKeyboardBtn);
		initData();
	}
	
	// ==================================================接口回调&实现=======================================================================//
	
	@Override
	protected synchronized void threadTaskHandler(Object...params) {
		// params[0] is the task id; later entries are the arguments passed to addThread, such as
		// the message id and the refresh flag.
		int taskID = (Integer) params[0];
		switch(taskID) {
		case TASK_LOADMORE: {
			List<MessageModel> loadMoreList = chatPresenter.getMessageListFromDB(mContact.getJID(), messageList.size());
			chatPresenter.checkMessageIsRead(loadMoreList, mContact.getJID());
			// Older messages are put in front; with 20 loaded and 15 fetched, they take indexes 0
			// to 14, and selecting 15 keeps the previous first message in view.
			messageList.addAll(0, loadMoreList);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					lv_message.onRefreshComplete();
				}
			});
			myHandler.obtainMessage(HANDLER_REFRESH_SELECTION, loadMoreList.size()).sendToTarget();
			break;
		}
		case TASK_READRECEIPT: {
			String msgID = (String) params[1];
			chatPresenter.sendReadReceipt(msgID);
			break;
		}
        case TASK_NEW_MSG: {
        	String msgId = (String)params[1];
        	if(!TextUtils.isEmpty(msgId)) {
        		final MessageModel messageModel = chatPresenter.getMessageByIdFromDB(msgId);
        		// A message whose send-or-receive value is not "0" is appended and the list
        		// scrolls to the bottom; a "0" message is shown only if the presenter says it
        		// belongs to this chat.
        		if(!messageModel.getSendOrRcv().equals("0")) {
        			messageList.add(messageModel);
        			myHandler.obtainMessage(HANDLER_REFRESH_TOBOTTOM).sendToTarget();
        		}else {
        			if (chatPresenter.checkMessageIsChating(messageModel, mContact.getJID())) {
            			// Messages already in the list are marked read before the new one is
            			// appended.
            			chatPresenter.setSendMessagesIsRead(messageList, mContact.getJID());
            			messageList.add(messageModel);
            			runOnUiThread(new Runnable() {
    						
    						@Override
    						public void run() {
    							// In the foreground, a toast is shown only in single chat when the
    							// list is not at the bottom and the top activity is AC_ChatSingle;
    							// in the background a notification is shown instead.
    							if(ZHGUtils.isRunningForeground()) {
    								if(isSingleChat() && !lv_message.ifAtTheBottom()) {
    	        						if(((Activity)BeemApplication.getContext().
    	        								getActivities().lastElement()).getClass().getSimpleName().
    	        								equals(AC_ChatSingle.class.getSimpleName())) {
    	        							showToast(messageModel.getFromNickName() 
    	        								+ getString(R.string.receive_new_message));
    	        						}
    	        					}
    							}else {
    								chatPresenter.showNotify(messageModel.getFromNickName()
    										, messageModel.getBody());
    							}
    						}
    					});
            			myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
            			// The flag is persisted after the message is queued for display.
            			messageModel.setUnReadStatisticsFlag(1);
            			chatPresenter.updateMessageFromDB(messageModel);
            		}
        		}
        	}
        	break;
        }
		case TASK_REPLACE_MSG: {
			String replaceMsgId = (String) params[1];
			boolean ifRefresh = (Boolean) params[2];
			// The presenter swaps the message with this id inside messageList; a redraw is posted
			// only when a message was found and a refresh was asked for.
			MessageModel replaceMsg = chatPresenter.replaceMessage(messageList, replaceMsgId);
			if(replaceMsg != null && ifRefresh) {
				myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
			}
			break;
		}
		case TASK_INIT: {
			// Offset 0 loads the newest page; the list is cleared before filling so a reload from
			// onNewIntent drops the previous contact's messages.
			List<MessageModel> list = chatPresenter.getMessageListFromDB(mContact.getJID(), 0);
			chatPresenter.checkMessageIsRead(list, mContact.getJID());
			messageList.clear();
			messageList.addAll(list);
			myHandler.obtainMessage(HANDLER_REFRESH_TOBOTTOM).sendToTarget();
			// The receiver is registered only after the first page is in the list.
			registerBroadcast();
			break;
		}
		case TASK_AVATER:
			myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
			break;
		case TASK_READED: {
			String readedMsgId = (String) params[1];
			MessageModel readedMsg = chatPresenter.getMessageByIdFromDB(readedMsgId);
			// Only messages whose value is "1" and that belong to this chat are updated.
			if(readedMsg.getSendOrRcv().equals("1")) {
				if(chatPresenter.checkMessageIsChating(readedMsg, mContact.getJID())) {
					// Scans from the newest end, marks the first message with a matching id as
					// read with "true", then rechecks read state over the whole list.
					for(int i = messageList.size() - 1;i >= 0;i --) {
						readedMsg = messageList.get(i);
						if(readedMsg.getMsgID().equals(readedMsgId)) {
							readedMsg.setIsRead("true");
							break;
						}
					}
					chatPresenter.checkMessageIsRead(messageList, mContact.getJID());
					myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
				}
			}
			break;
		}
		default: break;
		}
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		// Every case pushes the whole messageList to the adapter; they differ only in where the
		// list is then positioned.
		switch(msg.what) {
		case HANDLER_REFRESH_SELECTION:   // 刷新选中某一条
			listviewAdapter.setData(messageList);
			if(msg.obj != null) {
				int index = (Integer) msg.obj;
				lv_message.setSelection(index);
			}
			break;
		case HANDLER_REFRESH_TOBOTTOM:   // 刷新移动到最底端
			listviewAdapter.setData(messageList);
			// Selects by the list size so the newest messages are in view.
			lv_message.setSelection(messageList.size());
			break;
		case HANDLER_REFRESH_ONLY:   // 刷新不变化
			listviewAdapter.setData(messageList);
			break;
			default: break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUESTCODE_CAMERA_PHOTO: // 拍照完成
				// The camera writes to the presenter's tempFilePath, which is then sent to
				// cropping instead of straight to sending.
				chatPresenter.turnToImageZoom(chatPresenter.tempFilePath, REQUESTCODE_CROP_PHOTO);
				break;
			case REQUESTCODE_CAMERA_VIDEO: { // 录像完成
				// Uses the URI returned by the camera when there is one, otherwise the presenter's
				// tempFilePath.
				if (data != null && data.getData() != null) {
					String cameraVideoPath = ZHGUtils.getRealPathFromURI(data.getData(), getApplicationContext());
					chatPresenter.handleVideo(cameraVideoPath, this, mContact);
				}else {
					String cameraVideoPath = chatPresenter.tempFilePath;
					chatPresenter.handleVideo(cameraVideoPath, this, mContact);
				}
				break;
			}
			case REQUESTCODE_MEDIA_PHOTO: { // 选取相册完成
				if (data != null && data.getData() != null) {
					String path = ZHGUtils.getRealPathFromURI(data.getData(), getApplicationContext());
					chatPresenter.turnToImageZoom(path, REQUESTCODE_CROP_PHOTO);
				}
				break;
			}
			case REQUESTCODE_MEDIA_VIDEO: // 选择视频完成
				if (data != null && data.getData() != null) {
					String videoPath = ZHGUtils.getRealPathFromURI(data.getData(), getApplicationContext());
					chatPresenter.handleVideo(videoPath, this, mContact);
				}
				break;
			case REQUESTCODE_CROP_PHOTO: { // 裁剪图片完成
				// The cropped file's path comes in the "PATH" extra, and a dialog is shown before
				// sending.
				String filePath = data.getExtras().getString("PATH"); 
				chatPresenter.showBeginSendDialog(filePath, this, mContact);
				break;
			}
			case REQUESTCODE_LOCATION: {// 地图界面返回
				GpsInfo gpsInfo = (GpsInfo) data.getParcelableExtra("GPSINFO");
				chatPresenter.sendLocation(gpsInfo, mContact, AC_Chat.this);
				break;
			}
			default: break;
			}
		}
	}
	
	@Override
	public void onSendMessage(MessageModel messageModel) {
		// Called by the presenter for outgoing messages; the message is appended and the list
		// scrolls to the bottom.
		if(messageList != null) {
			messageList.add(messageModel);
			myHandler.obtainMessage(HANDLER_REFRESH_TOBOTTOM).sendToTarget();
		}
	}

	@Override
	public void onRefresh(String msgId, boolean ifRefresh) {
		// Uses the same TASK_REPLACE_MSG path as the broadcast receiver.
		addThread(TASK_REPLACE_MSG, msgId, ifRefresh);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.chat_attachment_btn: {// 附件选择框
			ViewUtils.hiddenKeyBoard(this);
			doHideButton(ButtonType.mAttachmentBtn);
			ll_chatconLinearLayout.showAttachView();
			break;
		}
		case R.id.chat_keyboard_btn: {// 自定义键盘
			ll_chatconLinearLayout.hidden();
			doHideButton(ButtonType.mKeyboardBtn);
			et_input.requestFocus();
			// The keyboard is shown 350 ms after focus is requested, once the panel has been
			// hidden.
			myHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ViewUtils.showKeyBoard(et_input);
				}
			}, 350);
			break;
		}
		case R.id.chat_expression_btn: {// 表情选择框
			ViewUtils.hiddenKeyBoard(this);
			doHideButton(ButtonType.mExpressionBtn);
			ll_chatconLinearLayout.showEmojiTab();
			break;
		}
		case R.id.chat_send_message: {// 发送
			if(!ViewUtils.isFastDoubleClick()) {
				String text = et_input.getText().toString();
				if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim().replaceAll("\u3000", ""))) {
					showToast(R.string.chat_content_is_null);
				}else if(text.length() > edit_input_max_length) {
					showToast(R.string.chat_content_too_long);
				}else {
					chatPresenter.sendTextMessage(text, mContact, this);
					// Empties the input after sending, so onPause then clears the stored draft for
					// this contact.
					TextKeyListener.clear(et_input.getText());
				}
			}
			break;
		}
		case R.id.chat_input: {
			doHideButton(ButtonType.mKeyboardBtn);
			ll_chatconLinearLayout.hidden();
			break;
		}
		default: break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same "CONTACT" key.
		outState.putParcelable("CONTACT", mContact);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("CONTACT", mContact);
	}
	
	// ==================================================工具方法===========================================================================//
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press is handled: it collapses the panel when shown and otherwise
		// finishes; repeats and other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(ll_chatconLinearLayout.isShowing()) {
				doHideButton(ButtonType.mKeyboardBtn);
				ll_chatconLinearLayout.hidden();
			}else {
				finish();
			}
			handled = true;
		}
		return handled ? handled : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 点击附件选项时，决定另外两个选项的显示状态
	 */
	private void doHideButton(ButtonType type) {
		// Does nothing when the mode is unchanged; each mode hides its own button and shows the
		// other two. Because defaultType starts as mKeyboardBtn, the first call with that mode
		// changes nothing and the initial visibility comes from the layout.
		if(!defaultType.equals(type)) {
			defaultType = type;
			switch(type) {
			case mAttachmentBtn: {
				ibtn_expression.setVisibility(View.VISIBLE);
				ibtn_attachment.setVisibility(View.GONE);
				ibtn_keyboard.setVisibility(View.VISIBLE);
				break;
			}
			case mExpressionBtn: {
				ibtn_expression.setVisibility(View.GONE);
				ibtn_attachment.setVisibility(View.VISIBLE);
				ibtn_keyboard.setVisibility(View.VISIBLE);
				break;
			}
			case mKeyboardBtn: {
				ibtn_expression.setVisibility(View.VISIBLE);
				ibtn_attachment.setVisibility(View.VISIBLE);
				ibtn_keyboard.setVisibility(View.GONE);
				break;
			}
			default: break;
			}
		}
	}
	
	/**
	 * Keeps the length from before each edit; when an edit grows the text by 4 or more characters,
	 * e.g. from 10 to 14 after a paste, the whole text is run through parserAdapter and the cursor
	 * is restored.
	 */
	private class InputStatusTextWatcher implements TextWatcher {
		
		/** 输入框快捷输入类型 */
		private ObtelorEditText.ShortCutType shortCutType;
		
		/** 用于控制智能替换 */
		private int length = 0;
		
		public InputStatusTextWatcher() {
			super();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			length = s.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			LZL.i("input=%s,s.length=%d,length=%d", s, s.length(), length);
			if(s.length() - length >= 4) {
				shortCutType = ObtelorEditText.ShortCutType.NONE;
				int i = et_input.getSelectionStart();
				// setText fires this watcher again with the new before-length, so another pass
				// happens only if the replacement itself adds 4 or more characters.
				et_input.setText(parserAdapter.replace(s));
				Selection.setSelection(et_input.getText(), i);
			}
		}
		
		protected ObtelorEditText.ShortCutType getShortCutType() {
			return shortCutType;
		}
		
		protected void setShortCutType(ObtelorEditText.ShortCutType shortCutType) {
			this.shortCutType = shortCutType;
		}
	}
	
	/**
	 * 用于显示当前状态
	 */
	private static enum ButtonType {
		mAttachmentBtn,
		mExpressionBtn,
		mKeyboardBtn;
	}
	
	// ==================================================虚拟方法===========================================================================//
	
	/** 窗口标题显示 */
	protected abstract void setTitle();
	
	/** 聊天配置信息 */
	abstract void showInfo();
	
	/** 是否单人聊天 */
	protected abstract boolean isSingleChat();
	
	/** 消息回调处理 */
	private class MessageUIBCReceiver extends MsgUIBCReceiver {

		/**
		 * The contact JID goes to MsgUIBCReceiver; each callback becomes a task, so broadcast work
		 * goes through threadTaskHandler like the other tasks.
		 */
		public MessageUIBCReceiver(String contactJID) {
			super(contactJID, new UIRefreshListener() {
				
				@Override
				public void onReaded(String msgId) {
					addThread(TASK_READED, msgId);
				}
				
				@Override
				public void onNewMsgComing(String msgId) {
					addThread(TASK_NEW_MSG, msgId);
				}
				
				@Override
				public void onReplaceMsg(String msgId,boolean isRefresh) {
					addThread(TASK_REPLACE_MSG, msgId, isRefresh);
				}
				
				@Override
				public void onAvaterChanged(String fromJID) {
					addThread(TASK_AVATER);
				}
			});
		}
		
	}
	
	private ChatListListener chatListListener = new ChatListListener() {
		
		@Override
		public void onReaded(MessageModel messageModel) {
			// Queues a read receipt for a message the adapter reports as read.
			addThread(TASK_READRECEIPT, messageModel.getMsgID());
		}
		
		@Override
		public void onReSend(MessageModel messageModel) {
			// The message is taken out of the list before the presenter resends it.
			messageList.remove(messageModel);
			chatPresenter.resendMessage(messageModel, AC_Chat.this);
		}
		
		@Override
		public void onUpdate(MessageModel messageModel) {
			chatPresenter.updateMessageFromDB(messageModel);
		}

		@Override
		public void onDeleteOneMessage(MessageModel messageModel) {
			// The message is removed from the database first, then from the list, then the list is
			// redrawn.
			chatPresenter.deleteMessageFromDB(messageModel);
			messageList.remove(messageModel);
			myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
		}

		@Override
		public void onDeleteAllMessages() {
			chatPresenter.deleteAllMessageFromDB(mContact.getJID());
			messageList.clear();
			myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
		}
		
		@Override
		public void onAvaterClick(String nickName, String JID) {
			// Starts true and is only changed in the group branch.
			boolean result = true;
			if(isSingleChat()) {
				// 单人聊天
				Intent it = ContactInfo.createIntent(AC_Chat.this.context, 
						JID, nickName, isSingleChat()?false:true);
				startActivity(it);
			} else {
				// 群成员不一定是好友,检测一下是否存在关联表中
				List<TreeModel> treeModelList = TreeModelDaoImpl.query(new Property[] {
						TreeModelDao.Properties.OwnerJID
						, TreeModelDao.Properties.Bytalkjid
					}, new String[] {AccountManager.getInstance().getSelfJID(), JID
				});
				result = treeModelList != null && !treeModelList.isEmpty();
				if (result) {
					Intent it = ContactInfo.createIntent(AC_Chat.this.context, JID, 
							nickName, isSingleChat()?false:true);
					startActivity(it);
				} else {
					// 群成员不在好友关系列表中
					DialogManager.showAlertDialog(AC_Chat.this.context, R.string.voice_label_dialog_title, 
							R.string.cannot_create_chat, new int[]{R.string.OkButton}, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, true, true);
				}
			}
		}
		
		@Override
		public void onVoicePlaying() {
			audioModeView.show();
		}
		
		@Override
		public void onVoiceStop() {
			audioModeView.hidden();
			
		}
		
		@Override
		public void onForwardSend(MessageModel messageModel) {
			// REQUESTCODE_ACTIVITY_OTHER has no case in onActivityResult, so its result falls to
			// the default branch.
			chatPresenter.forwardMessage(messageModel,REQUESTCODE_ACTIVITY_OTHER);
		}
		@Override
		public void onVoiceReaded(MessageModel messageModel) {
			chatPresenter.updateMessageFromDB(messageModel);
		}
	};
	
	/**
	 * Filters the read, receive, send-result, read-result and new-avatar actions with priority
	 * 1000; under the lock it does nothing once destroyed, and it unregisters any earlier receiver
	 * so a reload from onNewIntent leaves only one, bound to the current JID.
	 */
	public void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MsgUIBCReceiver.AC_MESSAGE_READED);
		intentFilter.addAction(MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
		intentFilter.addAction(MsgUIBCReceiver.AC_SEND_RESULT);
		intentFilter.addAction(MsgUIBCReceiver.AC_SEND_READED_RESULT);
		intentFilter.addAction(LinkedManObserver.AC_NEW_AVATAR);
		intentFilter.setPriority(1000);
		synchronized (receiverLock) {
			if (destroyed) return;
			if (msgUIBCReceiver != null) unregisterReceiver(msgUIBCReceiver);
			msgUIBCReceiver = new MessageUIBCReceiver(mContact.getJID());
			registerReceiver(msgUIBCReceiver, intentFilter);
		}
	}
	
}

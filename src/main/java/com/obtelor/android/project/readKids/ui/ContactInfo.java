/*
 * Shows a contact's profile: an avatar thumbnail, a list of label/value rows and, depending on
 * flags, a chat button or controls for changing the avatar. onCreate reads the JID, nickname and
 * chat-button flag from the launching Intent or saved state. It then fills the rows either from a
 * web request (ContactInfoTask) or from the local tree table (nickname plus parent node name).
 * Changing the avatar runs through camera or gallery, a crop activity, saveThumbPath and
 * UploadAvatarTask, with onActivityResult dispatching on the request codes. The crop file is set
 * aside under a "tamp_" prefix before each overwrite and renamed back when the step fails or is
 * cancelled.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.data.bean.ContactData;
import com.obtelor.android.project.readKids.data.bean.ContactDataField;
import com.obtelor.android.project.readKids.data.bean.ContactDataResult;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;

import de.greenrobot.dao.Property;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * One onClick serves the avatar, the big avatar, the change-avatar hint and the chat button,
 * telling them apart by view identity.
 */
public class ContactInfo extends BaitaiBaseActivity implements
		View.OnClickListener {

	/**
	 * A single instance is kept so that unbindService in onPause receives the same connection
	 * object that bindService got in onResume.
	 */
	private final ServiceConnection mServConn = new BeemServiceConnection();
	/**
	 * IMServcie的接口
	 */
	private IXmppFacade mXmppFacade;

	/**
	 * Keys shared by createIntent, onCreate and onSaveInstanceState, so the Intent extras and the
	 * saved Bundle use the same names.
	 */
	public static final String CONTACT_JID = "CONTACT_JID";
	public static final String CONTACT_NICKNAME = "CONTACT_NICKNAME";
    public static final String SHOW_CHAT_BTN = "SHOW_CHAT_BTN";

	/**
	 * Request codes routed in onActivityResult; REQUEST_MOTIFY comes back from ContactInfoMotify
	 * and triggers a reload of the rows.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;
	public static final int REQUEST_CROP = 3;
	public static final int REQUEST_MOTIFY = 4;

	/**
	 * Appended to the user part of the JID to name the crop file, e.g. "alice@host" gives
	 * "alice.jpg".
	 */
	public static final String avatarBig_suffer = ".jpg";
	public static final String avatarThumb_suffer = "_thumb.jpg";

	private LinearLayout ll_mPropertyBlock;
	private Button rightBtn;

    private ImageView iv_mAvatar;
    private ImageView iv_mBigAvatar;

    private TextView tv_changeAvatar;

	private Button btn_chat;

	/**
	 * Built from pick_photo_items; the avatar dialog treats position 0 as taking a photo and
	 * position 1 as picking from the gallery.
	 */
	private ListAdapter dialogAdapter;

	/**
	 * 联系人的JID
	 */
	private String contactJID = null;

	/**
	 * 联系人的NickName
	 */
	private String contactNickName = null;

	/**
	 * true表示能刷新
     */
	private boolean canChangeInfo = false;

	/**
	 * 是否显示消息按钮
	 */
	private boolean show_chat_btn = false;

	/**
	 * Read from preferences in onCreate; the download URL is used by downloadAvatar and the upload
	 * URL by UploadAvatarTask.
	 */
	private String avatarDownloadUrl = null;
	private String avatarUpLoadUrl = null;

	/**
	 * 是否从互联网上加载信息, false表示只加载本地信息
     */
	private boolean httpLoadInfo = false;

	/**
	 * Base URL to which ContactInfoTask appends the user-info action path.
	 */
	private String infoDownloadUrl;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info);

        rightBtn = (Button) findViewById(R.id.head_right_btn);
        rightBtn.setText(R.string.string_refresh);
        rightBtn.setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.head_center_tv);
        tv_title.setText(R.string.string_contact_details);

        ll_mPropertyBlock = (LinearLayout) findViewById(R.id.property_block);

		/*
		 * 设置头像
		 */

        iv_mAvatar = (ImageView) findViewById(R.id.avatar);
        iv_mAvatar.setOnClickListener(this);
        iv_mBigAvatar = (ImageView) findViewById(R.id.avatar_big);
        iv_mBigAvatar.setOnClickListener(this);
        tv_changeAvatar = (TextView) findViewById(R.id.tv_hint);
        tv_changeAvatar.setOnClickListener(this);

		btn_chat = (Button) findViewById(R.id.btn_chat);
		btn_chat.setOnClickListener(this);



		// Feature flag that decides whether the rows come from the server or are built locally,
		// and whether PropertyItemClick reacts at all.
		httpLoadInfo = FurtherControl.hasFurther(BeemApplication.getContext(), "info_http_load");

		dialogAdapter = ArrayAdapter.createFromResource(context, R.array.pick_photo_items, android.R.layout.simple_list_item_1);

		/**
		 * 获取用户头像的路径
		 */
		avatarDownloadUrl = SharePreferenceParamsManager.getInstance().getAvatarDownloadUrl();

		/**
		 * 获取查询用户信息的路径
		 */
		infoDownloadUrl = SharePreferenceParamsManager.getInstance().getWeburl();

		/**
		 * 上传用户头像地址
		 */
		avatarUpLoadUrl = SharePreferenceParamsManager.getInstance().getAvatarUploadUrl();

		// On first creation the Intent is the source; after recreation the Bundle written by
		// onSaveInstanceState is. The chat-button flag defaults to true when absent.
		if (savedInstanceState == null) {
			Intent it = getIntent();
			contactJID = it.getStringExtra(CONTACT_JID);
			contactNickName = it.getStringExtra(CONTACT_NICKNAME);
            show_chat_btn = it.getBooleanExtra(SHOW_CHAT_BTN, true);
		} else {
			contactJID = savedInstanceState.getString(CONTACT_JID);
			contactNickName = savedInstanceState.getString(CONTACT_NICKNAME);
            show_chat_btn = savedInstanceState.getBoolean(SHOW_CHAT_BTN, true);
		}

		// Viewing one's own profile shows the change-avatar hint and hides chat; refresh appears
		// only with the can_update_selfinfo flag. A null contactJID fails this test and takes the
		// else branch.
		if (AccountManager.getInstance().getSelfJID().equals(contactJID)) {
			canChangeInfo = FurtherControl.hasFurther(getApplicationContext(), "can_update_selfinfo");
			tv_changeAvatar.setVisibility(View.VISIBLE);
            if (canChangeInfo) {
                rightBtn.setVisibility(View.VISIBLE);
            }
			btn_chat.setVisibility(View.GONE);
		} else {
            if (show_chat_btn) {
                btn_chat.setVisibility(View.VISIBLE);
            }
		}

		// ContactInfoTask fills the rows asynchronously; its result arrives through the HTTP
		// callback rather than onPostExecute.
		if (httpLoadInfo) {
			ZHGUtils.execute(false, new ContactInfoTask(), new Void[0]);
		} else {
			// Local data is read-only, so editing is forced off and the refresh button hidden even
			// for one's own profile.
			canChangeInfo = false;
			rightBtn.setVisibility(View.GONE);

            String dept = "";
            try {
                // Finds the contact's node owned by the current user, then that node's parent by
                // node id; the parent's name becomes the second row. If either query is empty,
                // get(0) throws and dept stays "".
                TreeModel selfNode = TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Bytalkjid},
                        new String[]{AccountManager.getInstance().getSelfJID(), contactJID}).get(0);
                TreeModel fatherNode = TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Nodeid},
                        new String[]{AccountManager.getInstance().getSelfJID(), selfNode.getParentnodeid()}).get(0);
                dept = fatherNode.getNodename();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Two rows are built: nickname and class name. Both get an empty field name, so
            // neither matches MOBILSFLAG in initView.
            ContactData contactData = new ContactData();
            List<ContactDataField> UserFieldList = new ArrayList<ContactDataField>();

            ContactDataField cdf = new ContactDataField();
			cdf.setTitle(getString(R.string.nicKName));
			cdf.setFieldValue(contactNickName);
			cdf.setFieldName("");
            ContactDataField cdf1 = new ContactDataField();
            cdf1.setTitle(getString(R.string.className));
            cdf1.setFieldValue(dept);
            cdf1.setFieldName("");

            UserFieldList.add(cdf);
            UserFieldList.add(cdf1);
            contactData.setUserFieldList(UserFieldList);
			initView(contactData);
		}

        // Runs on both paths, so the thumbnail shows no matter how the rows are loaded.
        AvatarShowAdapter.getinstance().showAvatarThumb(iv_mAvatar, contactJID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(CONTACT_JID, contactJID);
		outState.putString(CONTACT_NICKNAME, contactNickName);
        outState.putBoolean(SHOW_CHAT_BTN, show_chat_btn);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.putString(CONTACT_JID, contactJID);
		savedInstanceState.putString(CONTACT_NICKNAME, contactNickName);
        savedInstanceState.putBoolean(SHOW_CHAT_BTN, show_chat_btn);
	}

	/**
	 * Builds the launch Intent with the three extras that onCreate reads back.
	 */
	public static Intent createIntent(Context packageContext, String JID, String nickName, boolean isShowChatBtn) {
        Intent it = new Intent(packageContext, ContactInfo.class);
        it.putExtra(CONTACT_JID, JID);
        it.putExtra(CONTACT_NICKNAME, nickName);
        it.putExtra(SHOW_CHAT_BTN, isShowChatBtn);
		return it;
	}

	/**
	 * doInBackground only starts an asynchronous POST and returns null; all UI work happens in the
	 * callback through runOnUiThread, which is why onPostExecute does nothing.
	 */
	public class ContactInfoTask extends AsyncTask<Void, Void, ContactData> {

		private Dialog dialog;

		@Override
		protected ContactData doInBackground(Void... params) {
            final String url = infoDownloadUrl + "bytalkLoginAction!getUserInfoByJidEx";
            Map<String, String> params2 = new HashMap<String, String>();
            // parseName keeps the part before '@', so "alice@host/res" is sent as "alice"; the
            // same is done for the logged-in user's JID.
            params2.put("jid", StringUtils.parseName(contactJID));
            params2.put("loginJid", StringUtils.parseName(AccountManager.getInstance().getSelfJID()));
            HttpUtils.getInstance().asyncPost(url, params2, new HttpResponseCallBack(){

                @Override
                public void onComplete(Exception exeception,
                                       String strResponse) {
                    // The loading dialog is dismissed as soon as any response arrives, before
                    // parsing.
                    dialog.dismiss();
                    if(!TextUtils.isEmpty(strResponse)){
                        LZL.i("strResponse:"+strResponse);
                        Gson gson = new Gson();
                        ContactDataResult parsed = null;
                        try {
                            parsed = gson.fromJson(strResponse, ContactDataResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final ContactDataResult baseResultData = parsed;
                        // JSON that fails to parse leaves parsed null, and the method returns
                        // without changing the rows.
                        if (baseResultData == null) {
                            return;
                        }
                        // Status is compared case-insensitively to "true". Success with data
                        // rebuilds the rows; failure with a message clears them and shows it;
                        // failure without a message leaves them as they were.
                        if("true".equalsIgnoreCase(baseResultData.getStatus())){
                            final ContactData contactData = baseResultData.getResultData();
                            if(null != contactData){
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        initView(contactData);
                                    }
                                });
                            }
                        }else{
                            final String message = baseResultData.getMessage();
                            if(!TextUtils.isEmpty(message)){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ll_mPropertyBlock.removeAllViews();
                                        showToast(message);
                                    }
                                });
                            }
                        }
                    }
                    else{ //联网失败
                        // An empty response is treated as a network failure and clears the rows.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ll_mPropertyBlock.removeAllViews();
                            }
                        });
                    }
                }
            });
            return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request starts, so the callback always has a
			// dialog to dismiss.
			dialog = ZHGUtils.createLoadingDialog(context,
                    R.string.string_wait_refresh);
		}

		@Override
		protected void onPostExecute(ContactData result) {
			super.onPostExecute(result);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume binds and each pause unbinds, keeping the calls paired; BIND_AUTO_CREATE
		// starts the service if it is not running.
		this.bindService(SERVICE_INTENT, mServConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unbindService(mServConn);
	}

	private class BeemServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mXmppFacade = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored, except a cancelled crop, which restores the backup made in
		// doPhotoCrop.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case REQUEST_MOTIFY:// 刷新
				ZHGUtils.execute(false, new ContactInfoTask(), new Void[0]);
				break;

			case REQUEST_CAMERA:
				// The camera writes to the file given as EXTRA_OUTPUT, so the returned data Intent
				// is not needed here.
				doPhotoCrop(getTakePhotoOutputFile().getAbsolutePath());
				break;

			case REQUEST_GALLERY:
				if (data != null) {
					// The gallery returns a Uri that is turned into a file path for the crop step;
					// a null path stops the flow silently.
					String path = ZHGUtils.getRealPathFromURI(data.getData(), context);
					if (path != null) {
						LZL.i("+++ 本地图片路径 <%s> ", path);
						doPhotoCrop(path);
					}
				}
				break;

			case REQUEST_CROP:
				// The raw camera file is deleted after cropping, and the thumbnail is rebuilt from
				// the new crop file before upload, because the upload sends both.
				if (getTakePhotoOutputFile().exists()) {
					getTakePhotoOutputFile().delete();
				}
				saveThumbPath();
				ZHGUtils.execute(false, new UploadAvatarTask(), new Void[0]);
				break;
			}
		} else if (requestCode == REQUEST_CROP) {
			restoreCropBackup();
		}
	}

	@Override
	public void rightButtonClick(View v) {
		ZHGUtils.execute(false, new ContactInfoTask(), new Void[0]);
	}

	@Override
	public void onClick(View v) {
		// The big view is shown empty right away and filled by DownloadAvatarTask.onPostExecute if
		// the download succeeds.
		if (v.equals(iv_mAvatar)) {
			if (!NetTool.isConnected(context)) {
				showToast(R.string.network_error);
			} else {
                iv_mBigAvatar.setVisibility(View.VISIBLE);
                iv_mBigAvatar.setImageDrawable(null);
				ZHGUtils.execute(false, new DownloadAvatarTask(), new String[0]);
			}
		} else if (v.equals(tv_changeAvatar)) {
			if (!NetTool.isConnected(context)) {
				showToast(R.string.network_error);
			} else if (!FileUtils.hasSDCard()) {
				showToast(R.string.sdcard_error);
			} else {
				// The chooser dialog is created once and reused on later taps.
				if (avatarChangeDialog == null) {
					avatarChangeDialog = new AlertDialog.Builder(context).setTitle(
							R.string.select_avatar)
							.setSingleChoiceItems(dialogAdapter, -1, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
									switch (which) {
									case 0:
										doTakePhoto();
										break;

									case 1:
										doSelectPhoto();
										break;
                                    }
								}
							}).create();
				}
				avatarChangeDialog.show();
			}
		} else if (v.equals(iv_mBigAvatar)) {
            iv_mBigAvatar.setVisibility(View.GONE);
		} else if (v.equals(btn_chat)) {
			startchat();
		}
	}

	/**
	 * Refuses chat when the contact's node has icantalk "0" and the chat-root preference is "0",
	 * or when the preference is "1" and no node exists. Otherwise it closes an existing chat
	 * screen, sets RESULT_OK with IF_FINISH and opens a new chat. Example: node present with "1"
	 * and preference "1" opens the chat.
	 */
	private void startchat() {
		TreeModel treeModel = null;
		List<TreeModel> treeModels = TreeModelDaoImpl.query(new Property[] {TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Bytalkjid},
                new String[] {AccountManager.getInstance().getSelfJID(), contactJID});
		if (!treeModels.isEmpty()) {
			treeModel = treeModels.get(0);
		}
		String icantalk = SharePreferenceParamsManager.getInstance().getChatRoot();
		if (treeModel != null && "0".equals(treeModel.getIcantalk()) && "0".equals(icantalk)) {
			Toast.makeText(getApplicationContext(), getString(R.string.cannot_talk), Toast.LENGTH_SHORT).show();
		} else {
			if (icantalk.equals("1") && treeModel == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.cannot_talk), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("IF_FINISH", true);
				setResult(RESULT_OK, intent);

				// Only the first AC_Chat found is finished before the new chat is started.
				for (Activity activity : BeemApplication.getContext().getActivities()) {
					if (activity instanceof AC_Chat) {
						activity.finish();
						break;
					}
				}
                Intent it = AC_Chat.createIntent(ContactInfo.this, new Contact(contactJID, contactNickName), "1");
				startActivity(it);
				finish();
			}
		}
	}

	private AlertDialog avatarChangeDialog;

	private void doTakePhoto() {
        // The camera output sits in the thumbnail's directory, so all avatar files share one
        // folder.
        LZL.i("++++  拍照前指定输出路径  <%s>", getTakePhotoOutputFile().getAbsolutePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTakePhotoOutputFile()));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void doSelectPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");

		try {
			startActivityForResult(intent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void doPhotoCrop(String path) {
        // An existing crop file is moved to "tamp_" plus its name so the crop can write fresh
        // output; restoreCropBackup undoes this on cancel or when no crop activity exists.
        if (getCropOutputFile().exists()) {
            File tampFile = new File(getCropOutputFile().getParentFile(), "tamp_"
                    + getCropOutputFile().getName());
            boolean reSuccess = getCropOutputFile().renameTo(tampFile);
            if (reSuccess) {
                LZL.i("+++ 裁剪前重命名成功   ++++++ ");
            }
        }

		// Asks for a square crop (aspect 1:1) scaled to 500×500 pixels and written straight into
		// the crop file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("output", Uri.fromFile(getCropOutputFile()));
		try {
			startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			restoreCropBackup();
		}
	}

	/**
	 * Acts only when a backup exists: it deletes whatever the crop produced and renames the backup
	 * back to the crop file name.
	 */
	private void restoreCropBackup() {
		File tampFile = new File(getCropOutputFile().getParentFile(), "tamp_"
				+ getCropOutputFile().getName());
		if (tampFile.exists()) {
			if (getCropOutputFile().exists()) {
				getCropOutputFile().delete();
			}
			tampFile.renameTo(getCropOutputFile());
		}
	}

	/**
	 * Field name that marks a phone-number row; initView and PropertyItemClick compare it after
	 * trimming.
	 */
	public static final String MOBILSFLAG = "mobile";

	private class PropertyItemClick implements View.OnClickListener {

		private ContactDataField dataField;

		public PropertyItemClick(ContactDataField dataField) {
			this.dataField = dataField;
		}

		@Override
		public void onClick(View v) {
			// Clicks act only in HTTP mode. When editing is off, a non-empty mobile field dials
			// it; otherwise the field opens in ContactInfoMotify, and a RESULT_OK there reloads
			// via REQUEST_MOTIFY.
			if (httpLoadInfo) {
				if(!canChangeInfo && MOBILSFLAG.equals(dataField.getFieldName().trim()) && !"".equals(dataField.getFieldValue())){
					callRing(dataField.getFieldValue().toString());
				}else{
					Intent intent = new Intent(context, ContactInfoMotify.class);
					intent.putExtra("PATH", dataField);
					startActivityForResult(intent, REQUEST_MOTIFY);
				}
			}
		}
	}

	private class DownloadAvatarTask extends AsyncTask<String, String, Boolean> {
        private Dialog dialog;

        @Override
		protected void onPreExecute() {
			dialog = ZHGUtils.createLoadingDialog(context, null);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				String dbHash = "dafdf";
				if (dbHash == null || "".equals(dbHash)) {
					return false;

				} else if (getCropOutputFile().exists() && getCropOutputFile().length() > 0) {
					String localHash = FileUtils.getAvatarHash(getCropOutputFile());
					if (dbHash.equals(localHash)) {
						return true;

					} else {
						// 从网络加载最新头像
						LZL.e("localHash<%s>,dbHash<%s>", localHash, dbHash);
						return downloadAvatar();
					}
				} else {
					return downloadAvatar();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Moves the current crop file aside, then downloads into the crop file's name. On success
		 * it deletes the backup and rebuilds the thumbnail; on failure it renames the backup back
		 * and returns false.
		 */
		private boolean downloadAvatar() {
			boolean success = true;
			File tampPhotoFile = null;

			if (getCropOutputFile().exists()) {
				tampPhotoFile = new File(getCropOutputFile().getParent(), "tamp_" + getCropOutputFile().getName());
				getCropOutputFile().renameTo(tampPhotoFile);
			}

			if (FileUtils.downFile(avatarDownloadUrl, getCropOutputFile().getName(), true)) {
				if (tampPhotoFile != null && tampPhotoFile.exists()) {
					tampPhotoFile.delete();
				}
				saveThumbPath();
			} else {
				if (tampPhotoFile != null && tampPhotoFile.exists()) {
					tampPhotoFile.renameTo(getCropOutputFile());
				}
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// The thumbnail is rebuilt from the crop file when one exists, whether or not the
			// download succeeded.
			if (getCropOutputFile().exists()) {
				saveThumbPath();
			}
			if (result) {
				// The big image is decoded at 70% of the screen, e.g. 1080×1920 gives 756×1344.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = (int) (dm.widthPixels * 0.7);
				int height = (int) (dm.heightPixels * 0.7);
                iv_mBigAvatar.setImageBitmap(ImageUtil.getDecodeBitMap(
                        getCropOutputFile().getAbsolutePath(), width, height));

                // The cached thumbnail for this JID is dropped so the next display reads the file
                // that was just rebuilt.
                AvatarShowAdapter.getinstance().deleteCache(contactJID);
                AvatarShowAdapter.getinstance().showAvatarThumb(iv_mAvatar, contactJID);
			} else {
				showToast(R.string.string_load_avatar_failed);
                iv_mBigAvatar.setVisibility(View.GONE);

                AvatarShowAdapter.getinstance().showAvatarThumb(iv_mAvatar, contactJID);
			}
		}
	}

	/**
	 * Reused across uploads; cleared each run and refilled with the crop file under "big" and the
	 * thumbnail under "small".
	 */
	private Map<String, File> upLoadFileMap = null;

	private class UploadAvatarTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ZHGUtils.createLoadingDialog(context, null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = true;
			try {

				// With no network the task ends with false before anything is published or
				// uploaded.
				if (!NetTool.isConnected(context)) {
					showToast(R.string.network_error);
					return false;
				}
				if (upLoadFileMap == null) {
					upLoadFileMap = new HashMap<String, File>(2);
				}
				upLoadFileMap.clear();
                upLoadFileMap.put("big", getCropOutputFile());
                upLoadFileMap.put("small", getAvatarThumbFile());

				// Publish is called with flag 0 before the upload, with flag 1 after a successful
				// upload, and again with 0 after a failed one; if the first call returns false,
				// nothing is uploaded.
				if (!publishAvatar(0))
					return false;

				if (FileUtils.uploadFile(avatarUpLoadUrl, upLoadFileMap)) {
					success = publishAvatar(1);
					return success;
				} else {
					publishAvatar(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			LZL.e("+++ 头像上传结果  <%s>", result + "");
			if (result) {
				// On success the backup is deleted so a later cancelled crop cannot bring back the
				// old avatar; on failure the backup is renamed back over the new crop file.
				if (getCropOutputFile().exists()) {
					File tampFile = new File(getCropOutputFile().getParentFile(), "tamp_"
							+ getCropOutputFile().getName());
					if (tampFile.exists()) {
						tampFile.delete();
					}
				}
                AvatarShowAdapter.getinstance().deleteCache(contactJID);
                AvatarShowAdapter.getinstance().showAvatarThumb(iv_mAvatar, contactJID);
			} else {
				showToast(R.string.avatar_upload_error);
				File tampFile = new File(getCropOutputFile().getParentFile(), "tamp_"
						+ getCropOutputFile().getName());
				if (tampFile.exists()) {
					if (getCropOutputFile().exists()) {
						getCropOutputFile().delete();
					}
					tampFile.renameTo(getCropOutputFile());
				}
			}
		}

		/**
		 * Sends the crop file's hash with the contact JID and the given flag; returns false when
		 * the crop file is missing or the remote call throws RemoteException.
		 */
		private boolean publishAvatar(int iqOrPresenceFlag) {
			boolean flag = false;
			LZL.e("upload hash <%s>", FileUtils.getAvatarHash(getCropOutputFile()));
			try {
				if (getCropOutputFile().exists()) {
					if (iqOrPresenceFlag == 0) {
						flag = mXmppFacade.publishAvatar(0, contactJID,
								FileUtils.getAvatarHash(getCropOutputFile()));
					} else {
						flag = mXmppFacade.publishAvatar(1, contactJID,
								FileUtils.getAvatarHash(getCropOutputFile()));
					}
				}
			} catch (RemoteException e) {
				LZL.e(e);
			}
			return flag;
		}

	}

	/**
	 * Created lazily; the camera and crop files are placed in the thumbnail's parent directory.
	 */
	private File avatarThumbFile = null;	// 头像(小缩略图,控制中转换生成, 供每次都使用)
	private File takePhotoOutputFile = null;// 拍照后指定输出文件(原始大头像,所有操作头像的都在此文件上)
	private File cropOutputFile = null;	 // 头像(大图,控制中转换生成, 供每次都使用)

	private File getAvatarThumbFile() {
		if (avatarThumbFile == null) {
            avatarThumbFile = AvatarShowAdapter.getinstance().getAvatarThumbFile(contactJID);
		}
		return avatarThumbFile;
	}

	private File getTakePhotoOutputFile() {
		if (takePhotoOutputFile == null) {
            // Named by FileUtils.getOutputMediaFileName(1) and cached, so doTakePhoto and
            // onActivityResult use the same path within this instance.
            takePhotoOutputFile = new File(getAvatarThumbFile().getParent(),
					FileUtils.getOutputMediaFileName(1));
		}
		return takePhotoOutputFile;
	}

	private File getCropOutputFile() {
		if (cropOutputFile == null) {
            // Named after the user part of the JID plus ".jpg", so each contact's large avatar has
            // a fixed path.
            cropOutputFile = new File(getAvatarThumbFile().getParent(),
					StringUtils.parseName(contactJID) + avatarBig_suffer);
			LZL.i("+++ 裁剪前指定输出路径   <%s> ", cropOutputFile.getAbsolutePath());
		}
		return cropOutputFile;
	}

	/**
	 * 保存新头像（将getCropOutputFile转换生成小缩略图）
	 */
	private void saveThumbPath() {
        // The old thumbnail is deleted first, then a 100×100 thumbnail is decoded from the crop
        // file and saved to the thumbnail path.
        if (getAvatarThumbFile().exists()) {
            getAvatarThumbFile().delete();
        }
			Bitmap avatarThumbBM = ImageUtil.getImageThumbnail(getCropOutputFile().getAbsolutePath(), 100, 100);
			FileUtils.bitmapSaveLocal(avatarThumbBM, getAvatarThumbFile().getAbsolutePath(), 100);
	}

	private void initView(ContactData contactData) {
		// Null data or a null list leaves the existing rows untouched; otherwise all rows are
		// rebuilt from scratch.
		if (contactData != null && contactData.getUserFieldList() !=null) {
            ll_mPropertyBlock.removeAllViews();
			boolean isFirst = true;
			for (ContactDataField dataField : contactData.getUserFieldList()) {
				if (dataField != null) {
                    LinearLayout linearLayout = new LinearLayout(context);
					linearLayout.setBackgroundResource(R.drawable.base_corner_round_none_selector);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each row after the first is pulled up one pixel onto the previous row's
					// bottom edge.
					if (!isFirst) {
						// 1px
						params.topMargin = -1;
					}
					linearLayout.setLayoutParams(params);
					TextView title = new TextView(context);
					// Converts 10 dp to pixels and uses it as padding on every side of both text
					// views.
					int padding = ImageUtil.dip2px(10);
					title.setPadding(padding, padding, padding, padding);
					title.setTextSize(16);
					title.setGravity(Gravity.CENTER_VERTICAL);
					title.setTextColor(getResources().getColorStateList(R.color.black));
					title.setText(dataField.getTitle() + ":");
					linearLayout.addView(title);
					TextView value = new TextView(context);
					value.setPadding(padding, padding, padding, padding);
					value.setTextSize(16);
					value.setSingleLine(true);
					LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					titleParams.weight = 1.0f;
					value.setLayoutParams(params);
					value.setGravity(Gravity.CENTER_VERTICAL);
					value.setTextColor(getResources().getColorStateList(R.color.black));

					// Editable rows get an arrow and a click handler; read-only rows get a phone
					// icon and a handler only when they are mobile rows with a non-empty value.
					if (canChangeInfo) {
						value.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow,0);
                        linearLayout.setOnClickListener(new PropertyItemClick(dataField));
					} else {
						if (MOBILSFLAG.equals(dataField.getFieldName().trim()) && !"".equals(dataField.getFieldValue())) {
								value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_phone, 0);
                                linearLayout.setOnClickListener(new PropertyItemClick(dataField));
						}
					}
					value.setText(dataField.getFieldValue());
					linearLayout.addView(value);
                    ll_mPropertyBlock.addView(linearLayout);
					isFirst = false;
				}
			}
		}
	}

	private void callRing(String telphonenum) {
		// ACTION_CALL dials at once rather than opening the dialer, which on Android requires the
		// CALL_PHONE permission.
		Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + telphonenum));
		startActivity(phoneIntent);
	}
}

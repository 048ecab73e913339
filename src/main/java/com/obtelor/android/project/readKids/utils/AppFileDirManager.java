/*
 * Builds per-user folders of the form <external storage>/<app_name string>/<user>, with notice,
 * chat and photo subfolders. For the current user, the name is the local part of the self JID,
 * from StringUtils.parseName. noticeDir takes any login name instead. Every subfolder getter calls
 * mkdirs each time, so the folder is created on demand. The user folder only comes into being as
 * the parent of a subfolder.
 */
package com.obtelor.android.project.readKids.utils;

import android.os.Environment;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;

/**
 * Folders of the logged-in user: <external storage>/<app name>/<user>/ with chat, notice and photo
 * inside. The parent is shared by all users (avatar_image).
 */
public class AppFileDirManager {
	private static final AppFileDirManager instance = new AppFileDirManager();

	public static AppFileDirManager getInstance() {
		return instance;
	}

	public File getAppRootFileDir() {
		return userDir(StringUtils.parseName(AccountManager.getInstance().getSelfJID()));
	}

	public File getNoticeFileRootDir() {
		return dir(getAppRootFileDir(), "notice");
	}

	public File getChatFileRootDir() {
		return dir(getAppRootFileDir(), "chat");
	}

	public File getPhotoFileRootDir() {
		return dir(getAppRootFileDir(), "photo");
	}

	File noticeDir(String loginName) {
		return dir(userDir(loginName), "notice");
	}

	/**
	 * Only builds the path and creates nothing. Callers reach disk through dir().
	 */
	private File userDir(String user) {
		return new File(Environment.getExternalStorageDirectory(), BeemApplication.getContext().getString(R.string.app_name) + File.separator + user);
	}

	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		// The boolean result is not checked; mkdirs also returns false when the folder already
		// exists. A folder that could not be created only shows up when a file is written into it.
		dir.mkdirs();
		return dir;
	}
}

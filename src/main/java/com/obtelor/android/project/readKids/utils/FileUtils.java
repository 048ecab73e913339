package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers. Media names start with the date and time (yyyyMMddHHmmssSSS); remote names also
 * carry "_" + a user name, which the file server uses as folders: yyyyMMdd/user/name.
 */
public class FileUtils {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isImage(String path) {
		return path.toLowerCase(Locale.ENGLISH).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
	}

	public static boolean isVideo(String path) {
		return path.toLowerCase(Locale.ENGLISH).matches(".*\\.(mp4|3gp|3gpp|mov|avi|mkv|wmv|flv|rmvb|rm|mpg|mpeg|m4v|ts)");
	}

	public static boolean copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = null;
			try {
				out = new FileOutputStream(to);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			LZL.e(e);
			return false;
		}
	}

	/** Renames within the same folder; returns the new file (the old one if the rename fails). */
	public static File rename(File file, String newName) {
		File to = new File(file.getParentFile(), newName);
		return file.renameTo(to) ? to : file;
	}

	public static String getPngScheme() {
		return ".png";
	}

	/** Remote name of a chat file: kind 1 image, 2 video thumbnail, 3 voice; no extension. */
	public static String createFileNameForChat(String jid, int kind) {
		return stamp() + kind + "_" + StringUtils.parseName(jid);
	}

	/** Path of a new chat media file (type 1 photo, 2 video, 4 voice). */
	public static String getOutputMediaFileUri(Context context, int type) {
		return new File(AppFileDirManager.getInstance().getChatFileRootDir(), getOutputMediaFileName(type)).getAbsolutePath();
	}

	/** Path of a new notice media file of loginName (type 1 photo, 2 video). */
	public static String getOutputMediaFileUri(Context context, String loginName, int type) {
		return new File(AppFileDirManager.getInstance().noticeDir(loginName), getOutputMediaFileName4Notice(type, loginName)).getAbsolutePath();
	}

	public static String getOutputMediaFileName(int type) {
		return stamp() + extension(type);
	}

	/** Remote name of a notice attachment: type 1 image, 2 video, 3 voice. */
	public static String getOutputMediaFileName4Notice(int type, String loginName) {
		return stamp() + "_" + loginName + extension(type);
	}

	/** PNG for a ".png" path, else JPEG. */
	public static boolean bitmapSaveLocal(Bitmap bitmap, String path, int quality) {
		try {
			new File(path).getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LZL.e(e);
			return false;
		}
	}

	/** SHA-1 of the file in hex, or null. */
	public static String getAvatarHash(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					md.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return String.format("%040x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}

	/** Blocking download of url + fileName into the avatar folder (else the chat folder). */
	public static boolean downFile(String url, String fileName, boolean avatar) {
		LoadFileTask task = new LoadFileTask(url + fileName);
		if (avatar) {
			task.file = new File(AvatarShowAdapter.getinstance().getAvatarDirFile(), fileName);
		}
		return task.doInBackground() != null;
	}

	/** Blocking multipart upload of the files under their keys; true on HTTP 200. */
	public static boolean uploadFile(String url, Map<String, File> files) {
		try {
			HttpUtils.getInstance().uploadFile(url, null, files, null, null);
			return true;
		} catch (IOException e) {
			LZL.e(e);
			return false;
		}
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date());
	}

	private static String extension(int type) {
		return type == 1 ? ".jpg" : type == 2 ? ".mp4" : ".amr";
	}
}

/*
 * Locates, downloads and displays users' avatar thumbnails through one lazily created instance.
 * Each JID maps to one file in an avatar_image directory, named after the JID's local part. The
 * same name is appended to a download base URL that is read from shared preferences when the
 * instance is built. downLoadAvatarThumb writes that file, and showAvatarThumb hands its file URL
 * to ImageLoader with rounded, cached display options. deleteCache evicts cached bitmaps for that
 * URL, and release() drops the instance so the next getinstance() rebuilds the path and the URL.
 */
package com.obtelor.android.project.readKids.model.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 提供显示用户头像的图片获取和显示控制的操作。 <br>
 */
public class AvatarShowAdapter {

    private static AvatarShowAdapter instance;

    /**
     * Static but set by the constructor, so it is null until getinstance() has run once.
     */
    private static String AVATAR_PATH = null;

    //头像文件路径信息
    private File avatarDirFile;
    private Context context = BeemApplication.getContext();
    private String avatarDownLoadUrl;
    private DisplayImageOptions options;// 图片显示选项

    /**
     * 实例化，加载头像文件路径和初始化图片显示选项。
     */
    private AvatarShowAdapter() {
        // The directory sits in the parent of the app root directory, beside it rather than inside
        // it.
        AVATAR_PATH = new File(AppFileDirManager.getInstance().getAppRootFileDir().getParentFile(), "avatar_image").getAbsolutePath();
        //头像原文件地址准备
        avatarDownLoadUrl = SharePreferenceParamsManager.getInstance().getAvatarDownloadUrl();
        // The same avatar drawable is shown for an empty URL, while loading and on failure.
        // RGB_565 stores two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(com.zhihuigtuan.votesdk.R.drawable.avatar)
                .showImageOnLoading(com.zhihuigtuan.votesdk.R.drawable.avatar)
                .showImageOnFail(com.zhihuigtuan.votesdk.R.drawable.avatar)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getInteger(R.integer.cornerRadiusPixels),
                        context.getResources().getInteger(R.integer.marginPixels))).build();
    }

    /**
     * Recreates the directory if it was deleted since the last call, so callers get an existing
     * path whenever mkdirs succeeds.
     */
    private File getAvatarFileDir() {
        if (avatarDirFile == null || (!avatarDirFile.exists())) {
            avatarDirFile = new File(AVATAR_PATH);
            if (!avatarDirFile.exists()) {
                avatarDirFile.mkdirs();
            }
        }
        return avatarDirFile;
    }

    /**
     * 实例化AvatarShowAdapter。 <br>
     */
    public static AvatarShowAdapter getinstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new AvatarShowAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * parseName keeps only the part before '@'. For example, "user1@host/res" gives
     * "user1_thumb.jpg", so two JIDs with the same local part share one file.
     */
    private String createThumbFileName(final String JID) {
        return StringUtils.parseName(JID) + "_thumb.jpg";
    }

    public String createFileUrl(final String JID) {
        File avatarFile = getAvatarThumbFile(JID);
        // Null when no thumbnail has been downloaded yet; ImageLoader then shows the empty-URI
        // drawable.
        return avatarFile.exists() ? ImageDownloader.Scheme.FILE.wrap(avatarFile.getAbsolutePath()) : null;
    }

    public void showAvatarThumb(final ImageView iv_avatar, String JID) {
        String fileUrl = createFileUrl(JID);
        ImageLoader.getInstance().displayImage(fileUrl, iv_avatar, options);
    }

    public void deleteAllCache() {
        ImageLoader.getInstance().getDiskCache().clear();
        ImageLoader.getInstance().getMemoryCache().clear();
    }

    /**
     * The file URL stays the same after a new download, so cached bitmaps keep showing the old
     * avatar until this evicts them.
     */
    public void deleteCache(final String JID) {
        String fileUrl = createFileUrl(JID);
        DiskCacheUtils.removeFromCache(fileUrl, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(fileUrl, ImageLoader.getInstance().getMemoryCache());
    }

    public String avatarThumbDownloadUrl(final String JID) {
        String fileName = createThumbFileName(JID);
        // The base and the file name are joined directly, so the stored base must end with its own
        // separator. For example, a base ending in "/avatar/" gives ".../avatar/user1_thumb.jpg".
        String httpDownLoadurl = avatarDownLoadUrl + fileName;
        return httpDownLoadurl;
    }

    public File getAvatarThumbFile(final String jid) {
        return new File(getAvatarFileDir(), createThumbFileName(jid));
    }

    public File getAvatarDirFile() {
        return getAvatarFileDir();
    }

    /**
     * Saves to the same file that getAvatarThumbFile returns, so once the download finishes,
     * createFileUrl finds it.
     */
    public void downLoadAvatarThumb(final String jid, final HttpProgressCallBack callBack) {
        String downloadurl = avatarThumbDownloadUrl(jid);
        HttpUtils.getInstance().exeDownloadFile(downloadurl, new File(getAvatarFileDir(), createThumbFileName(jid)), null, callBack);
    }

    public boolean isFistInstall() {
        // True when the recorded login count is zero or negative.
        return AccountManager.getInstance().getLoginCounts() <=0;
    }

    public static void release() {
        instance = null;
    }
}

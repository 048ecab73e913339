/*
 * Configures a OnekeyShare share dialog from two static helpers. One adds a copy-link entry that
 * puts a URL on the clipboard. The other installs a callback that rewrites the share parameters
 * for each chosen platform and then reports the share to the server through ShareFacade. Both load
 * resources through BeemApplication's global context, so they can only run once that context
 * exists.
 */
package com.obtelor.android.project.readKids.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.facade.ShareFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.util.StringUtils;

public class ShareUtils {


    /**
     * The click handler does nothing when url is null or empty, and the share dialog stays open.
     * Otherwise it copies the URL, shows a toast and calls finish() on the same OnekeyShare so the
     * dialog closes.
     */
    public static void setHasCopyLink(final OnekeyShare onekeyShare, final String url) {
        final Context context = BeemApplication.getContext();
        Bitmap logo = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.copy_link);
        onekeyShare.setCustomerLogo(logo, context.getString(R.string.copy_link), new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    // This is the older android.text.ClipboardManager, which is why the listener
                    // carries the deprecation suppression.
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(url);
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.copy_link_success), Toast.LENGTH_SHORT).show();
                    onekeyShare.finish();
                }
            }
        });
    }

    /**
     * content, url and imgUrl are captured by the callback and read each time onShare runs. They
     * are not copied into the OnekeyShare itself.
     */
    public static void setCustomShareParams(OnekeyShare onekeyShare, final String content, final String url, final String imgUrl) {
        onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                String platfromName = platform.getName();

                // The platform name is matched case-insensitively here. Content and URL are joined
                // with no separator, so content "Hi" and url "x" give the text "Hix".
                if (platfromName.equalsIgnoreCase("SinaWeibo")) {
                    //使用文本+链接即可
                    paramsToShare.setText(content+url);
                    paramsToShare.setShareType(Platform.SHARE_TEXT);
                } else if (platfromName.contains("Wechat")) {
                    paramsToShare.setText(content);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        paramsToShare.setImageUrl(imgUrl);
                        LZL.i("imageUrl:" + imgUrl);
                    } else {

                        // With no image URL, the launcher icon is used instead. It is
                        // round-tripped through PNG at quality 100 to get a second bitmap, and the
                        // original is recycled only when decoding returned a different instance.
                        Bitmap oldBitmap = BitmapFactory.decodeResource(BeemApplication.getContext().getResources(), R.drawable.beem_launcher_icon_silver);

                        /** 将Bitmap转换成png格式*/
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        oldBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] data = baos.toByteArray();
                        Bitmap newBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                            //回收
                            if(oldBitmap != newBitmap){
                                oldBitmap.recycle();
                            }
                        }

                        LZL.i("bitmap:"+newBitmap);
                        paramsToShare.setImageData(newBitmap);

                    }
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }

                // index stays "" for any platform outside these three names. The exact match on
                // "Wechat" here differs from the contains() test above.
                String index = "";
                if (platfromName.equalsIgnoreCase("SinaWeibo")) {
                    index = "1";
                } else if (platfromName.equalsIgnoreCase("Wechat")) {
                    index = "4";
                } else if (platfromName.equalsIgnoreCase("WechatMoments")) {
                    index = "5";
                }
                // The report is sent from inside onShare for every platform. The user part of the
                // self JID (the text before '@', so "user@host/res" gives "user") is sent with the
                // index.
                ShareFacade facade = new ShareFacade();
                facade.sendShare(StringUtils.parseName(AccountManager.getInstance().getSelfJID()),index);
                LZL.i("platfromName:" + platfromName);
                LZL.i("content:" + content);
            }
        });
    }


}

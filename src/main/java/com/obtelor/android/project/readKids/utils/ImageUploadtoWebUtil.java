/*
 * Lets an Activity pick an image, either by camera capture or through the system content chooser,
 * and both flows start with startActivityForResult. REQ_CAMERA and REQ_CHOOSE identify which flow
 * the result belongs to, and for the camera the photo is written to the file behind the static
 * cameraUri. The choice dialog appears only when FileUtils.hasSDCard reports storage; without it a
 * toast is shown instead.
 */
package com.obtelor.android.project.readKids.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;

import java.io.File;

public class ImageUploadtoWebUtil {
    
    /**
     * Assigned by openCarcme just before the camera starts, so the result handler can find where
     * the photo was written.
     */
    public static Uri cameraUri;   //从相机拍摄获取原图返回的URI
    public static final int  FILECHOOSER_RESULTCODE=1;    //上传图片
    public static final int  REQ_CAMERA = 2;   //request camera
    public static final int  REQ_CHOOSE = 3;  //request choose picture
    
    private static String compressPath = "";
    private static String imagePaths = "";
    
    
   
    /**
     * The caller's dismissListener fires only when the dialog closes without starting the camera
     * or the picker.
     */
    public final static void selectImage(final Activity activity,final DialogInterface.OnDismissListener dismissListener){
        if (FileUtils.hasSDCard()) {
            String[] selectPicTypeStr={activity.getString(R.string.take_photo), activity.getString(R.string.upload_photo), activity.getString(R.string.CancelButton)};
            Dialog dialog = new AlertDialog.Builder(activity)
            .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {       
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        ((Dialog) dialog).setOnDismissListener(null);
                        openCarcme(activity);
                        break;
                    case 1:
                        ((Dialog) dialog).setOnDismissListener(null);
                        chosePic(activity);
                        break;
                    default :
                        dialog.dismiss();
                        break;
                    }
                }
            }).create();
            
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }else{
            // Without storage, dismissListener is never called.
            Toast.makeText(activity.getApplicationContext(), R.string.no_sd, Toast.LENGTH_SHORT).show();
        }
     
    }
    
    private static void openCarcme(Activity activity){    
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File saveFile = new File(AppFileDirManager.getInstance().getPhotoFileRootDir().getAbsolutePath(), FileUtils.getOutputMediaFileName(1));
        // Kept static alongside cameraUri; each call overwrites both with a new file name.
        imagePaths = saveFile.getAbsolutePath();
        File vFile = new File(imagePaths);
        // Missing file: create its parent directories so the camera can write there. Existing
        // file: delete it so the camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        cameraUri = Uri.fromFile(vFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQ_CAMERA);
    }
    
    private static void chosePic(Activity activity){
        // compressPath only ever holds "" here, so delFile returns without deleting anything.
        delFile(compressPath);
        
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Restricted to openable image content, and shown in a chooser titled with the pick
        // string.
        i.setType("image/*");
        Intent chooser = Intent.createChooser(i, activity.getString(R.string.pick));
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        activity.startActivityForResult(chooser, REQ_CHOOSE);
    }
    
    /**
     * Ignores null or empty paths and files that do not exist; the result of delete is not
     * checked.
     */
    public static void delFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
    }
}

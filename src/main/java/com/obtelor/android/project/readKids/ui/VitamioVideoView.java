/*
 * Plays a local video file, whose path arrives as the "path" intent extra, through the Vitamio
 * player, and can copy that file into a BBOL folder on external storage. onCreate reads the path
 * and starts a background task that initializes Vitamio and checks its libraries behind a loading
 * dialog. Only when that task reports success and the file exists does vedioPlay hand the path to
 * the VideoView. rightButtonClick runs a second background task that copies the file and then asks
 * the system to index the copy as media.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.MediaScanner;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;

public class VitamioVideoView extends BaitaiBaseActivity {

    //VideoView
    private VideoView mVideoView;
    private FrameLayout fl_progress_bar;
    /**
     * Stays empty when no usable path arrives; onCreate then skips all player setup and mVideoView
     * remains null.
     */
    private String mPath = "";
    private File videoFile = null;
    private Dialog dialog;
    private Button rightBtn;

    /**
     * Standard Activity lifecycle method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);
        rightBtn = (Button) findViewById(R.id.head_right_btn);
        rightBtn.setText(R.string.string_save_file);
        rightBtn.setVisibility(View.GONE);
        TextView tv_nick = (TextView) findViewById(R.id.head_center_tv);
        tv_nick.setText(R.string.notice_vedioplay_title);
        // An empty path leaves the activity with only its header, and the initialization task
        // below never starts.
        mPath = getIntent().getExtras().getString("path");
        if (!"".equals(mPath)) {
            mVideoView = (VideoView) findViewById(R.id.surface_view);
            fl_progress_bar = (FrameLayout) findViewById(R.id.fl_progress_bar);
            fl_progress_bar.setVisibility(View.GONE);
            videoFile = new File(mPath);

            // The dialog is dismissed in onPostExecute whether or not initialization succeeded.
            dialog = ZHGUtils.createLoadingDialog(context, getString(R.string.init_vitamiovideo));
            ZHGUtils.execute(false, new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    long start = System.currentTimeMillis();
                    // Vitamio.initialize and the library check run on the background thread, so
                    // the UI thread is not blocked; the elapsed time is logged only when the check
                    // passes.
                    Vitamio.initialize(VitamioVideoView.this);
                    Boolean b;
                    if (!LibsChecker.checkVitamioLibs(context)) {
                        b = false;
                    } else {
                        long end = System.currentTimeMillis();
                        LZL.e("VitamioVideo spend time = %d", end - start);
                        b = true;
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    dialog.dismiss();
                    // Both conditions must hold: a failed library check or a missing file ends
                    // with the dialog closed and nothing played.
                    if (result && videoFile.exists()) {
                        vedioPlay();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Guards the case where onCreate skipped setup because the path was empty.
        if (mVideoView != null) {
            mVideoView.setVideoLayout(1, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void vedioPlay() {
        mVideoView.setVisibility(View.VISIBLE);
        fl_progress_bar.setVisibility(View.GONE);
        mVideoView.setVideoPath(mPath);
        mVideoView.setVideoQuality(16);
    }

    @Override
    public void rightButtonClick(View view) {
        // Copies the video on a background thread. The target name is the text after the last
        // slash: "/sdcard/x/clip.mp4" gives "clip.mp4", copied to <external
        // storage>/BBOL/clip.mp4. A path with no slash is used whole, because lastIndexOf returns
        // -1 and -1 + 1 is 0.
        ZHGUtils.execute(false, new AsyncTask<Void, Void, Boolean>() {
            private File toFile = null;

            @Override
            protected Boolean doInBackground(Void... params) {
                File fromFile = new File(mPath);
                Boolean b;
                if (fromFile != null && fromFile.exists()) {
                    String fileName = mPath.substring(mPath.lastIndexOf("/") + 1, mPath.length());
                    toFile = new File(Environment.getExternalStorageDirectory() + "/" + "BBOL", fileName);
                    // The mkdirs result is not checked; a directory that cannot be created shows
                    // up as a false result from copyFile.
                    if (!toFile.getParentFile().exists()) {
                        toFile.getParentFile().mkdirs();
                    }
                    b = FileUtils.copyFile(fromFile, toFile);
                } else {
                    b = false;
                }
                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // toFile is assigned in doInBackground and read here; a true result comes only
                // from the copy branch, so toFile is set whenever it is used below.
                if (result) {
                    if (!ZHGUtils.hasKitKat()) {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment.getExternalStorageDirectory())));
                    } else {
                        MediaScanner mediaScanner = new MediaScanner(context);
                        mediaScanner.scanFile(toFile.getAbsolutePath(), "video/*");
                    }
                    showToast(R.string.string_file_copy_success);
                } else {
                    showToast(R.string.string_file_copy_failure);
                }
                super.onPostExecute(result);
            }
        });
    }
}

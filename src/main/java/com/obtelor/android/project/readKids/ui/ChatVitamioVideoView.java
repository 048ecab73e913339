/*
 * Plays a chat video with the Vitamio player. onCreate loads and checks the Vitamio libraries in a
 * background task behind a loading dialog. If the intent's path is an existing local video it
 * plays at once; otherwise DownTask downloads the file to a target path and plays it when done.
 * The lifecycle methods coordinate through shared state: onStop cancels the download and pauses,
 * onResume restarts a cancelled download whose file is still missing, and the isPlaying flag makes
 * videoPlay set the path only once per visible period. DownTask writes to the target path plus
 * ".tmp" and renames the file on success.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.lzdevstructrue.utilhttp.HttpControl;
import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.UserTask;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;

public class ChatVitamioVideoView extends BaitaiBaseActivity {

    private VideoView mVideoView;
    /**
     * Intent extra key for the video location; createIntent writes it and onCreate reads it.
     */
    private static final String RESOUCE_URL = "RESOUCE_URL";
    /**
     * Either a local file path or a name that ZHGUtils.getDownloadURLFromFile turns into a URL; it
     * also serves as the file name under the chat dir when no download path is given.
     */
    private String loadUrl = "";
    private TextView tv_progress;
    private FrameLayout fl_progress_bar;
    private AsyncTask<Void, Void, Boolean> checkTask;
    private Dialog dialog;
    /**
     * Set by videoPlay and cleared by onStop, so repeated onResume calls don't reset the path of a
     * video that is already playing.
     */
    private boolean isPlaying;
    private static final String DOWNLOAD_PATH = "DOWNLOAD_PATH";
    /**
     * Stays empty until the Vitamio check ends without a playable local file; while it is empty,
     * onResume tries loadUrl instead.
     */
    private String downloadFilePath = "";
    private DownTask downTask;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.videoview);
        Button rightBtn = (Button) this.findViewById(R.id.head_right_btn);
        rightBtn.setText(R.string.string_save_file);
        rightBtn.setVisibility(View.GONE);
        TextView headTV = (TextView) this.findViewById(R.id.head_center_tv);
        headTV.setText(R.string.notice_vedioplay_title);
        loadUrl = getIntent().getExtras().getString(RESOUCE_URL);
        // With no URL the activity finishes before the views are looked up, so mVideoView stays
        // null and the later lifecycle null checks skip all player work.
        if (TextUtils.isEmpty(loadUrl)) {
            showToast(R.string.notice_redownload_vediofail);
            this.finish();
        } else {
            mVideoView = (VideoView) findViewById(R.id.surface_view);
            tv_progress = (TextView) findViewById(R.id.tv_uploadFile_progress);
            fl_progress_bar = (FrameLayout) findViewById(R.id.fl_progress_bar);
            fl_progress_bar.setVisibility(View.GONE);
            dialog = ZHGUtils.createLoadingDialog(context, getString(R.string.init_vitamiovideo));
            if (checkTask != null && !checkTask.isCancelled())
                checkTask.cancel(false);
            checkTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    long start = System.currentTimeMillis();
                    // Initialization runs off the UI thread, and the time it takes is logged.
                    Vitamio.initialize(ChatVitamioVideoView.this);
                    // On a failed library check the result is false, and onPostExecute only
                    // dismisses the dialog, so nothing plays or downloads.
                    if (!LibsChecker.checkVitamioLibs(context)) {
                        return false;
                    } else {
                        long end = System.currentTimeMillis();
                        LZL.e("VitamioVideo spend time = %d", (end - start));
                        return true;
                    }
                }

                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // A task cancelled in onDestroy must not touch the dialog or start a download
                    // after the activity is gone.
                    if (!isCancelled()) {
                        dialog.dismiss();
                        if (result) {
                            fl_progress_bar.setVisibility(View.VISIBLE);
                            if(FileUtils.isFileExists(loadUrl)&&FileUtils.isVideo(loadUrl)){
                                videoPlay(loadUrl);
                            }else{
                                downloadFilePath = getIntent().getExtras().getString(DOWNLOAD_PATH);
                                // Without a DOWNLOAD_PATH extra the target is built from the chat
                                // root dir; for example, loadUrl "a.mp4" gives <chatRoot>/a.mp4.
                                if(TextUtils.isEmpty(downloadFilePath)){
                                    File saveFile = new File(AppFileDirManager.getInstance().getChatFileRootDir().getAbsolutePath(), loadUrl);
                                downloadFilePath = saveFile.getAbsolutePath();
                            }
                            downTask = new DownTask(downloadFilePath);
                                downTask.execute();
            }                        
                        } 
                    }
                }

            };
            ZHGUtils.execute(false, checkTask);

        }
    }
    
    public static Intent createIntent(Context context,String urlPath ,String downloadPath){
        Intent intent = new Intent(context,ChatVitamioVideoView.class);
        intent.putExtra(RESOUCE_URL, urlPath);
        intent.putExtra(DOWNLOAD_PATH,downloadPath);
        return intent ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The download restarts only when onStop cancelled it and the finished file never
        // appeared, because a completed download is renamed into place.
        if (downTask != null && downTask.isCancelled && !FileUtils.isFileExists(downloadFilePath)) {
            downTask = new DownTask(downloadFilePath);
            downTask.execute();
        }
        // This can run before the Vitamio check finishes, while downloadFilePath is still empty;
        // videoPlay ignores paths that aren't existing video files, so that call is then a no-op.
        videoPlay(TextUtils.isEmpty(downloadFilePath) ? loadUrl : downloadFilePath);
    }

    protected void onStop() {
        super.onStop();
        // cancelTask sets the flag that the download callbacks read on their next progress report.
        if(downTask!=null&&!downTask.isCancelled()){
            downTask.cancelTask(false);
        }
        // Clearing isPlaying lets the next onResume call setVideoPath again.
        if (mVideoView != null&&mVideoView.canPause()) {
            mVideoView.pause();
            isPlaying = false;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // Cancelling makes the check task's onPostExecute skip the dialog and download work after
        // destroy.
        if (checkTask != null && !checkTask.isCancelled())
            checkTask.cancel(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mVideoView != null)
            mVideoView.setVideoLayout(1, 0);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Playback starts only if the view exists, neither the flag nor the player reports playing,
     * and the path is an existing video file; in every other case nothing happens.
     */
    private void videoPlay(String path) {
        if (mVideoView != null) {
            if (!isPlaying && !mVideoView.isPlaying()) {
                if(FileUtils.isFileExists(path)&&FileUtils.isVideo(path)){
                    mVideoView.setVisibility(View.VISIBLE);
                    fl_progress_bar.setVisibility(View.GONE);
                    mVideoView.setVideoPath(path);
                    mVideoView.setVideoQuality(16);
                    isPlaying = true;
                }
            }
        }
    }

    @Override
    public void rightButtonClick(View view) {
    }
    
    // Downloads into a ".tmp" file and renames it to the target once complete
    private class DownTask extends UserTask< String, Integer, Boolean>{
        private String filePath = "";
        /**
         * Volatile because cancelTask writes it while the HTTP progress callbacks read it,
         * possibly on another thread.
         */
        private volatile boolean isCancelled = false ;
        private File file ;
        private File tempFile ;
        protected DownTask(String filePath){
            this.filePath = filePath ;
            file = new File(filePath) ;
            tempFile = new File(filePath+".tmp") ;
        }
        @Override
        public void onPreExecute(){
            fl_progress_bar.setVisibility(View.VISIBLE);
            tv_progress.setText("0%");
        }

        @Override
        public Boolean doInBackground(String... params) {
            // Creates the parent directories so the temp file and the renamed file can be written.
            file.getParentFile().mkdirs();
            // A leftover partial file from an earlier cancelled run is removed so the download
            // starts from zero.
            if(tempFile.exists()){
                tempFile.delete() ;
            }
            // The URL comes from loadUrl, not from filePath; filePath only decides where the bytes
            // land.
            String downloadUrl = ZHGUtils.getDownloadURLFromFile(getBaseContext(), loadUrl);
            final HttpControl control = new HttpControl(false);
            HttpUtils.getInstance().exeDownloadFile(downloadUrl, tempFile, control, new HttpProgressCallBack() {  
                
                @Override
                public void onComplete(Exception e, String strResponse) {
                    if(!isCancelled){
                        if(e==null){
                            // Any existing target is removed first, and then the finished temp
                            // file takes its name.
                            if(file.exists()){
                                file.delete() ;
                            }
                            tempFile.renameTo(file) ;
                            // The callback isn't assumed to run on the UI thread, so playback is
                            // posted there.
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    videoPlay(filePath);
                                }
                            });
                             
                        }else{
                            e.printStackTrace(); 
                            // On failure the partial temp file is removed and the activity closes
                            // after a toast.
                            deleteFile(tempFile) ;
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    mVideoView.setVisibility(View.VISIBLE);
                                    fl_progress_bar.setVisibility(View.GONE);
                                    showToast(R.string.notice_redownload_vediofail);
                                    finish();
                                }
                            });
                        }
                    }
                }
                @Override
                public void onLoading(int progress) {
                    // Cancellation is noticed here: the control is told to stop and the partial
                    // ".tmp" file is removed instead of reporting progress, unless onResume has
                    // already started a new task on the same ".tmp" file.
                    if(isCancelled){
                        if(control!=null){
                            control.setCancel(true);
                        }
                        if(downTask == DownTask.this){
                            deleteFile(tempFile); 
                        }
                    }else{
                        // Forwarded to onProgressUpdate; for example, 42 is shown as "42%".
                        publishProgress(progress);
                    }
                }
            });
            return null;
        }
        
        /**
         * The flag is set before super.cancel so the HTTP callbacks, which read only this flag,
         * also see the cancellation.
         */
        public boolean cancelTask(boolean mayInterruptIfRunning){
            isCancelled = true ;
            return super.cancel(mayInterruptIfRunning);
        }
        @Override
        public void onCancelled(){
            super.onCancelled(); 
            deleteFile(tempFile);
        }
        @Override
        public void onProgressUpdate(Integer... values){
            tv_progress.setText(values[0] +"%");
        }
        
        private void deleteFile(File file){
            if(file.exists()){
                file.delete() ;
            }
        }
    }
}

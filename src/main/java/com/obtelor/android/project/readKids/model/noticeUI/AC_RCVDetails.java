/*
 * Shows one received notice and lets the user answer it. onCreate runs a fixed sequence, and
 * onNewIntent repeats it when a different intent arrives: the presenter looks the notice up with
 * "0", the views are bound, the attachment thumbnail or voice file is shown or downloaded, the
 * read status is reported, and the reply controls are set from the reply status. Download results
 * and reply results arrive through callbacks that post to myHandler before they touch any view.
 * One listener class, MOnClick, serves two jobs. Without a reply code it plays the voice file or
 * passes the notice to the presenter. With a code it sends the reply.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.TextToSpeechActivity;
import com.obtelor.android.project.readKids.utils.ChatMediaPlayer;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.AudioModeView;

import java.io.File;

public class AC_RCVDetails extends BaitaiBaseActivity implements AC_RCVDetailsIV {
    private AudioModeView audioModeView;

    private TextView tv_from;
    private TextView tv_rcvTime;
    private TextView else_reply;
    private TextView yes_reply;
    private TextView no_reply;
    private ImageView iv_attach_thumbRes;
    private TextView tv_attachLength;
    private TextView tv_noticeBody;
    private EditText edit_reply;
    /**
     * Read from the "noticeID" extra, and replaced when onNewIntent receives a different intent.
     */
    private String noticeID;
    /**
     * Null until the first voice click creates it. onPause resets it and onDestroy releases it.
     */
    private ChatMediaPlayer mediaPlayer;
    /**
     * These two tags are passed to downLoadRes, and they decide which branch of the completion
     * runnable updates the attachment views.
     */
    private static final int download_thumb = 1;
    private static final int download_voice = 2;
    /**
     * The notice being shown. The download callback reads its duration when the download finishes,
     * so it sees whatever notice is current at that time.
     */
    private NoticeModel notice;
    private AC_RCVDetailsIP presenter;
    private LinearLayout ll_yne_details;
    private LinearLayout ll_notice_attach;
    private ImageButton ibtn_speak;


    /**
     * Must run after setContentView because it looks views up in the current layout. onNewIntent
     * calls it again after inflating a new layout, so the fields point at the new views.
     * bringToFront keeps the audio overlay drawn above its sibling views.
     */
    private void viewSetInit() {
        this.tv_from = (TextView) findViewById(R.id.tv_from);
        this.tv_rcvTime = (TextView) findViewById(R.id.tv_rcvTime);
        this.yes_reply = (TextView) findViewById(R.id.yes_reply);
        this.no_reply = (TextView) findViewById(R.id.no_reply);
        this.else_reply = (TextView) findViewById(R.id.else_reply);
        this.iv_attach_thumbRes = (ImageView) findViewById(R.id.iv_attach_thumbRes);
        this.tv_attachLength = (TextView) findViewById(R.id.tv_attachLength);
        this.tv_noticeBody = (TextView) findViewById(R.id.tv_noticeBody);
        this.edit_reply = (EditText) findViewById(R.id.edit_reply);
        this.ll_yne_details = (LinearLayout) findViewById(R.id.ll_yne_details);
        this.ll_notice_attach = (LinearLayout) findViewById(R.id.ll_notice_attach);
        this.audioModeView = (AudioModeView) findViewById(R.id.view_audioModel);
        audioModeView.bringToFront();
        ((Button) findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.head_center_tv)).setText(R.string.notice_details);
        ibtn_speak = (ImageButton) findViewById(R.id.ibtn_speak);
    }

    /**
     * A notice of type MSG_MIME_TEXT has no attachment, so the attachment container is emptied.
     * The other types keep it for downLoadThumb to fill.
     */
    private void viewSetData(NoticeModel notice) {
        tv_from.setText(notice.getFromNickName());
        tv_rcvTime.setText(ZHGUtils.getShowTime(notice.getCreateTime()));
        tv_noticeBody.setText(notice.getBody());
        if ("MSG_MIME_TEXT".equals(notice.getMimeType()))
            ll_notice_attach.removeAllViews();

        ibtn_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the text currently in the body view rather than the notice object. An empty
                // body does not open the speech screen.
                if(!TextUtils.isEmpty(tv_noticeBody.getText().toString())) {
                    startActivity(TextToSpeechActivity.createIntent(AC_RCVDetails.this, tv_noticeBody.getText().toString()));

                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_rcv_notice_detail);
        this.presenter = new AC_RCVDetailsIP(this, this);
        this.noticeID = getIntent().getStringExtra("noticeID");
        this.notice = presenter.findNotice(noticeID, "0");
        // viewSetInit has to come before the calls below, because they all write to the view
        // fields it fills.
        viewSetInit();
        viewSetData(notice);
        downLoadThumb();
        readStatusUpdate(notice);
        replyStatusUpdate(notice);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads only when the delivered intent is not the one the activity started with. The
        // layout is inflated and bound again so reply views start from their initial state.
        if (intent != getIntent()) {
            this.noticeID = intent.getStringExtra("noticeID");
            this.notice = presenter.findNotice(noticeID, "0");
            setContentView(R.layout.ac_rcv_notice_detail);
            viewSetInit();
            viewSetData(notice);
            downLoadThumb();
            readStatusUpdate(notice);
            replyStatusUpdate(notice);
        }
    }


    /**
     * Image and video notices (the MIME check accepts both spellings of video) keep their
     * thumbnail at the resource path plus ".png". For example, "/x/a.mp4" uses "/x/a.mp4.png". If
     * the presenter returns no bitmap for that path, the thumbnail is downloaded instead. Voice
     * notices check for the audio file itself. A duration such as "12" is shown as 12"; a null or
     * empty duration shows nothing.
     */
    private void downLoadThumb() {
        if ("MSG_MIME_IMAGE".equals(notice.getMimeType()) ||
                "MSG_MIME_VEDEO".equals(notice.getMimeType()) || "MSG_MIME_VIDEO".equals(notice.getMimeType())) {
            final String thumbPath = notice.getResPath() + ".png";
            Bitmap bm = this.presenter.getThumbBM(thumbPath);
            if (bm != null) {  //缩略图存在
                iv_attach_thumbRes.setImageBitmap(bm);
                if(notice.getResDuration() != null && !"".equals(notice.getResDuration()))
                    tv_attachLength.setText(notice.getResDuration() + "\"");
                else
                    tv_attachLength.setText("");
            } else { //缩略图不存在需要重新下载
                downLoadRes(thumbPath, download_thumb);
            }
        } else if ("MSG_MIME_VOICE".equals(notice.getMimeType())) {
            File file = new File(notice.getResPath());
            if (file.exists()) {
                iv_attach_thumbRes.setBackgroundResource(R.drawable.speaker_03);
                if(notice.getResDuration() != null && !"".equals(notice.getResDuration()))
                    tv_attachLength.setText(notice.getResDuration() + "\"");
                else
                    tv_attachLength.setText("");
            } else {
                downLoadRes(notice.getResPath(), download_voice);
            }
        }
        // The click listener is attached for every MIME type, including types that none of the
        // branches above handle. It carries no reply code, so a click means "open the attachment".
        iv_attach_thumbRes.setOnClickListener(new MOnClick(notice));
    }

    /**
     * Does nothing when NetTool reports no connection, so the placeholder stays in place and no
     * message appears. Any error shows the re-download failure toast. A finished thumbnail
     * download loads its bitmap from the same path that was requested.
     */
    private void downLoadRes(final String resPath, final int type) {
        if (NetTool.isConnected(this)) {
            this.presenter.downLoad(resPath, new HttpProgressCallBack() {
                @Override
                public void onComplete(final Exception e, final String strResponse) {
                    LZL.i("downLoad result %s", strResponse);
                    myHandler.post(new Runnable() {
                        public void run() {
                            if(e != null) {
                                LZL.e(e);
                                Toast.makeText(context, R.string.notice_redownload_vediofail, Toast.LENGTH_SHORT).show();
                            } else if (type == download_thumb) {
                                iv_attach_thumbRes.setImageBitmap(presenter.getThumbBM(resPath));
                                if(notice.getResDuration() != null && !"".equals(notice.getResDuration())) {
                                    tv_attachLength.setText(notice.getResDuration() + "\"");
                                }else
                                    tv_attachLength.setText("");
                            } else if (type == download_voice) {
                                iv_attach_thumbRes.setBackgroundResource(R.drawable.speaker_03);
                                // For voice, the duration is parsed as an integer and capped at
                                // 60. For example, "75" shows 60", and a value that fails to parse
                                // keeps this 0 and shows 0". downLoadThumb instead shows the raw
                                // duration text.
                                int length = 0;
                                try {
                                    length = Integer.parseInt(notice.getResDuration());
                                    if(length > 60) length = 60;
                                } catch (NumberFormatException e1) {
                                    e1.printStackTrace();
                                }
                                tv_attachLength.setText(length + "\"");
                            }
                        }
                    });
                }

                @Override
                public void onLoading(int progress) {

                }
            });
        }
    }

    private void readStatusUpdate(NoticeModel notice) {
        presenter.readStatusUpdate(notice);
    }

    /**
     * Any failure to parse the own-reply status, including a null value, leaves it at 0. Status 4
     * means a reply already exists: the choice row is removed and the stored reply text is shown
     * in a locked field. Any other status wires the yes, no and other buttons to reply codes "0",
     * "1" and "2".
     */
    private void replyStatusUpdate(NoticeModel notice) {
        int replyStatus = 0;
        try {
            replyStatus = Integer.parseInt(notice.getSelfRRStatus());
        } catch (Exception e) {
        }
        if (replyStatus == 4) {
            ll_yne_details.removeAllViews();
            edit_reply.setText("" + notice.getSelfReplyContent());
            edit_reply.setHint("");
            edit_reply.setEnabled(false);
            edit_reply.setFocusable(false);
        } else {
            yes_reply.setOnClickListener(new MOnClick(notice, "0"));
            no_reply.setOnClickListener(new MOnClick(notice, "1"));
            else_reply.setOnClickListener(new MOnClick(notice, "2"));
        }
    }

    /**
     * A positive resCode counts as success: the choice row is removed and the text field is
     * locked. Zero or a negative value re-enables the three buttons that MOnClick disabled, so the
     * user can try again.
     */
    @Override
    public void replyStatusUpdateCallBack(final int resCode) {
        myHandler.post(new Runnable() {
            public void run() {
                if (resCode > 0) {
                    Toast.makeText(context, R.string.reply_success, Toast.LENGTH_SHORT).show();
                    ll_yne_details.removeAllViews();
                    edit_reply.setHint("");
                    edit_reply.setEnabled(false);
                    edit_reply.setFocusable(false);
                } else {
                    else_reply.setEnabled(true);
                    yes_reply.setEnabled(true);
                    no_reply.setEnabled(true);
                    Toast.makeText(context, R.string.notice_reply_send_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The value of yns picks the action. Null means an attachment click. "0", "1" or "2" is the
     * reply code to send.
     */
    private class MOnClick implements View.OnClickListener {
        private NoticeModel notice;
        private String yns = null;

        public MOnClick(NoticeModel notice) {
            this.notice = notice;
        }

        public MOnClick(NoticeModel notice, String yns) {
            this(notice);
            this.yns = yns;
        }

        @SuppressLint("NewApi")
        public void onClick(View v) {
            if (yns == null) {
                if ("MSG_MIME_VOICE".equals(notice.getMimeType())) {
                    File file = new File(notice.getResPath());
                    if (file.exists()) {
                        // Created once and then reused, so later clicks play through the same
                        // player.
                        if (mediaPlayer == null)
                            mediaPlayer = new ChatMediaPlayer();
                        // The listener starts the speaker animation on the thumbnail and shows the
                        // audio overlay while playing, and undoes both when playback stops. If the
                        // file is missing, the click does nothing.
                        mediaPlayer.play(notice.getResPath(), 1L, new ChatMediaPlayer.Listener() {
                            @Override
                            public void onPlaying() {
                                mediaPlayer.startAnimation(iv_attach_thumbRes);
                                audioModeView.show();

                            }

                            @Override
                            public void onStop() {
                                mediaPlayer.stopAnimation(iv_attach_thumbRes);
                                audioModeView.hidden();
                            }
                        });
                    }
                } else
                    presenter.handlerClick(notice, "HIDE_SAVE_BUTTON");
            } else {
                // The buttons are disabled before sending so a second tap cannot send another
                // reply while one is pending. Only the failure path of replyStatusUpdateCallBack
                // enables them again.
                else_reply.setEnabled(false);
                yes_reply.setEnabled(false);
                no_reply.setEnabled(false);
                presenter.replyStatusUpdate(notice, yns, edit_reply.getText().toString());
            }
        }
    }

    /**
     * Uses the extra key "noticeID", which is the key that onCreate and onNewIntent read.
     */
    public static Intent createIntent(Context ctx, String noticeID) {
        Intent it = new Intent(ctx, AC_RCVDetails.class);
        it.putExtra("noticeID", noticeID);
        return it;
    }

    /**
     * Playback stops when the screen leaves the foreground. The player object is kept so it can be
     * reused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.destory();
        }
    }

    @Override
    public void voicePlayCallBack(boolean needRelease) {

    }
}

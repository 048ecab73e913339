package com.obtelor.android.project.readKids.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.utils.FileUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Press-and-hold recording button. Pressing starts a recording and releasing sends it, but sliding
 * up into the cancel zone before release discards it.
 */
public class RecodeVoiceButton extends ImageButton {
    // delay before the remaining-time countdown starts
    private final static int COUNT_DOWN_BEGIN = 49000;
    private RecodeDialog dialog;
    private Activity mContext;

    private MediaRecorder recorder;
    private Timer costTimer;
    private RecodeTimerTask timerTask;
    private String tempFilePath;
    private Date startTime;
    private Date endTime;

    private RecodeVoiceListener listener;

    /**
     * Seconds left, counted down once per second from the 49 s mark. Ticks at 49..59 s show 10..0,
     * and the tick at 60 s finds 0 and calls stop(), so a recording is capped near 60 s. reset()
     * restores 11.
     */
    private int RECLEN = 11;

    public RecodeVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = (Activity) context;
    }

    public void setListener(RecodeVoiceListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(mContext.getApplicationContext(), R.string.sd_available, Toast.LENGTH_SHORT)
                 .show();
            reset();
        } else {
            tempFilePath = FileUtils.getOutputMediaFileUri(mContext, 4);

            // A cancelled TimerTask cannot be scheduled again, so each recording gets a fresh
            // task.
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new RecodeTimerTask();
            costTimer = new Timer();
            startTime = new Date();
            costTimer.schedule(timerTask,
                    COUNT_DOWN_BEGIN,
                    1000);
            try {
                recorder = null;
                recorder = new MediaRecorder();
                /**
                 * Media recordings are started by calling start() after configuring the media source,
                 * encoding and output format using the appropriate methods of this
                 * class. The value passed to setOutputFile(java.lang.String) should be a standard
                 * Linux filename. The recorder should not be started until prepare() has been
                 * successfully invoked.
                 */
                // ① Set audio source. Typically, use MediaRecorder.AudioSource.MIC
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                /**
                 * After setting the audio source, we call the setOutputFormat(int) method to specify the
                 * output format of the recording. Calling this method must take place after setting the
                 * audio source, but before calling the prepare() method.
                 * The output format of the recording. Choose a general purpose container format for
                 * the recorded content. THREE_GPP or MPEG_4 formats, both of which support AMR_NB
                 * audio encoding. For API level 10 and higher, we recommend you use the MPEG_4 format,
                 * because it includes a standard set of metadata, and this has led to better interoperability.
                 * As of API level 10, you can also record in the AAC_ADTS file format that contains an
                 * AAC audio stream, but this format doesn't include metadata, so you cannot add tags
                 * to your media files.
                 */
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                /**
                 * Once the output format is set, you should set the audio encoder using setAudioEncoder().
                 * The audio encoder to use for recording.
                 * By default, we recommend that you choose either AMR_NB or AMR_WB. AMR-NB is a speech-oriented
                 * audio codec that encodes speech at the same frequency as a telephone call (8 kHz) and is a
                 * good choice for most applications. When using MPEG_4 format ,the use of AMR-NB
                 * audio encoding is required. AMR-WB encodes at the frequency used on a wideband telephone call (16 kHz)
                 * and features improved speech quality. The bit rate is higher than AMR-NB, however,
                 * so the recording uses more memory.
                 * The AAC audio codec offers better compression for any given audio quality level,
                 * but has higher latency (potentially up to ~200ms).
                 */
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // ⑤ set output file name
                recorder.setOutputFile(tempFilePath);
                // ⑥ start
                recorder.prepare();
                recorder.start();
                // The dialog is created only after the recorder has started, so a failure above
                // leaves no dialog showing.
                dialog = new RecodeDialog(mContext);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                // Undoes the partial start: cancels the countdown already scheduled and releases
                // the recorder.
                reset();
                Toast.makeText(mContext.getApplicationContext(),
                        R.string.init_mediarecorder,
                        Toast.LENGTH_SHORT)
                     .show();
            }
        }
    }

    public void stop() {
        if (recorder != null) {
            // reset() nulls the recorder, so a later stop() from the countdown or a second release
            // does nothing.
            reset();
            endTime = new Date();
            // Milliseconds. Under 900 ms counts as too short and nothing is sent. Otherwise the
            // time is rounded to seconds, so 900 ms gives 1 and 1500 ms gives 2.
            float totalRecLength = endTime.getTime() - startTime.getTime();
            if (totalRecLength < 900) {
                showShortTimeToast(mContext);
            } else {
                if(listener != null){
                    int recTime = Math.round(totalRecLength / 1000);
                    listener.onSend(tempFilePath, recTime);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press within 800 ms of the last accepted one does not start a recording.
                if (!isFastDoubleClick()) {
                    start();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dialog != null && dialog.isCancel()) {
                    reset();
                } else {
                    stop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dialog != null) {
                    // getY() is relative to this view's top, so the finger must move more than 100
                    // px above the button to enter the cancel state. Moving back below that
                    // restores the normal view.
                    if (event.getY() < -100) {
                        dialog.showCancel();
                    } else {
                        dialog.showNormal();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dialog != null) {
                    dialog.showCancel();
                }
                reset();
                break;
            default:

        }
        // Consuming every event keeps MOVE and UP coming to this view. super.onTouchEvent is never
        // called, so normal click handling does not run.
        return true;
    }

    /**
     * Every step checks its own state, so this can run more than once. onFinish is called each
     * time, even when nothing was recording.
     */
    public void reset(){
        if (listener != null) {
            listener.onFinish();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (costTimer != null) {
            costTimer.cancel();
        }
        if (recorder != null) {
            try {
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        RECLEN = 11;
    }

    private void showShortTimeToast(final Context context) {
        // A separate Timer cancels the toast one second after it is shown.
        final Toast toast = TopTipToast.makeToast(BeemApplication.getContext(), R.string.press_shortly, 1000);
        toast.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Runs on the Timer thread. The work is posted to the UI thread because it updates dialog
     * views and may call stop().
     */
    private class RecodeTimerTask extends TimerTask {

        @Override
        public void run() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (RECLEN > 0) {
                        RECLEN--;
                        String toastString = getContext().getString(R.string.rectime_leave, RECLEN);
                        dialog.showText(toastString);
                    } else {
                        stop();
                    }
                }
            });
        }
    }

    private long lastClickTime;
    /**
     * The window is measured from the last accepted press, because lastClickTime changes only when
     * false is returned. A zero or negative gap, as after a clock change, counts as not fast.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * onStart fires on every accepted press, even when storage is unavailable. onFinish fires from
     * every reset(), and onSend receives the file path and the rounded seconds.
     */
    public interface RecodeVoiceListener{
        void onStart();
        void onFinish();
        void onError();
        void onSend(String filePath, int recTime);
    }
}

/*
 * Prompts for an app update using text and a force flag read from SharePreferenceParamsManager,
 * then reports the user's choice through DialogCanceledListener. Each button click ends by
 * cancelling the dialog, and the OnCancelListener set in onCreate passes the current updateStatus
 * to the listener, so the status must be set before cancel runs. When the update is forced, the
 * cancel button is not made visible, and a back press records cancel instead of ingore.
 */
package com.obtelor.android.project.readKids.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

public class UpdateDialog extends Dialog {

    public enum UpdateStatus{
        update, cancel, ingore
    }

    private final Context mContext;
    private DialogCanceledListener dialogCanceledListener;
    private boolean forceUpdate;
    /**
     * Defaults to cancel, which the listener receives if the dialog is cancelled before any button
     * sets a value.
     */
    private UpdateStatus updateStatus = UpdateStatus.cancel;

    public UpdateDialog(Context context, DialogCanceledListener dialogCanceledListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        this.dialogCanceledListener = dialogCanceledListener;
        // The update is forced only when the stored flag equals the string "2"; any other value
        // allows skipping.
        forceUpdate = SharePreferenceParamsManager.getInstance().getUpdateFlag().equals("2");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null);
        if(!forceUpdate) {
            Button btn_cancel = (Button) v.findViewById(R.id.umeng_update_id_cancel);
            btn_cancel.setVisibility(View.VISIBLE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.umeng_update_id_ok) {
                    updateStatus = UpdateStatus.update;
                } else if (id == R.id.umeng_update_id_cancel){
                    updateStatus = UpdateStatus.ingore;
                } else {
                    // Any other view using this listener maps to cancel; only the ok and cancel
                    // buttons are wired to it below.
                    updateStatus = UpdateStatus.cancel;
                }
                // cancel() is used rather than dismiss() because only cancelling fires the
                // OnCancelListener that delivers the status.
                UpdateDialog.this.cancel();
            }
        };
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UpdateDialog.this.dialogCanceledListener.onCancelled(updateStatus);
            }
        });

        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        int wifiVisibility = View.VISIBLE;
        // 如果是Wifi联网，则隐藏提示
        if (NetworkInfo.State.CONNECTED == state) {
            wifiVisibility = View.GONE;
        }

        v.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(wifiVisibility);
        v.findViewById(R.id.umeng_update_id_ok).setOnClickListener(clickListener);
        v.findViewById(R.id.umeng_update_id_cancel).setOnClickListener(clickListener);

        TextView tv = (TextView)v.findViewById(R.id.umeng_update_content);
        tv.requestFocus();
        tv.setText(SharePreferenceParamsManager.getInstance().getUpdateContent());

        setCancelable(true);
        // Back stays enabled while outside taps are ignored, so apart from the buttons, a back
        // press is how the user closes the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (forceUpdate) {
            updateStatus = UpdateStatus.cancel;
        } else {
            updateStatus = UpdateStatus.ingore;
        }
    }

    public interface DialogCanceledListener {
        void onCancelled(UpdateStatus updateStatus);
    }
}

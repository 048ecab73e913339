/*
 * Offers three clear actions: recent contacts, cached files, and all chat history. A tap on any
 * option goes through clearSubmit, which shows a confirmation dialog and passes the tapped view id
 * through to the OK handler to choose the action. Recent contacts and chat history are removed
 * from the database by the user's own JID, followed by a broadcast so that observers refresh. The
 * file cache is removed recursively on a background task, with the success toast posted back
 * through myHandler.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;

import de.greenrobot.dao.Property;

import java.io.File;

public class ClearHistroyActivity extends BaitaiBaseActivity implements View.OnClickListener {

    private TextView tv_clear_linkmen;
    private TextView tv_clear_fileCache;
    private TextView tv_clear_allHistory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_histroy);
        TextView headTV = (TextView) this.findViewById(R.id.head_center_tv);
        headTV.setText(R.string.string_clear_all_chat_histroy);
        this.findViewById(R.id.head_right_btn).setVisibility(View.GONE);
        tv_clear_linkmen = (TextView) findViewById(R.id.clear_recent);
        tv_clear_fileCache = (TextView) findViewById(R.id.clear_data);
        tv_clear_allHistory = (TextView) findViewById(R.id.clear_chat);
        tv_clear_linkmen.setOnClickListener(this);
        tv_clear_fileCache.setOnClickListener(this);
        tv_clear_allHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id picks the confirmation text and is passed on, so the dialog's OK handler
        // runs the matching action.
        switch (v.getId()) {
        case R.id.clear_recent:
            clearSubmit(getString(R.string.string_sure_clear_recnet), R.id.clear_recent);
            break;
        case R.id.clear_data:
            clearSubmit(getString(R.string.string_sure_clear_chat_cache), R.id.clear_data);
            break;
        case R.id.clear_chat:
            clearSubmit(getString(R.string.string_sure_clear_chat_histroy), R.id.clear_chat);
            break;
        default:
            break;
        }
    }

    /**
     * Deletes depth-first: a file is deleted directly; a directory has its children deleted first,
     * because File.delete fails on a non-empty directory. For example, root/a/b.txt is removed as
     * b.txt, then a, then root. A path that doesn't exist matches neither branch and is left
     * alone.
     */
    private void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // An empty directory, or one whose listing returns null, is deleted directly.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * viewID is final so the anonymous OK listener can capture it.
     */
    private void clearSubmit(String msg, final int viewID) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.voice_label_dialog_title))
                .setMessage(msg)
                .setIcon(R.drawable.warning_icon)
                .setPositiveButton(getString(R.string.OkButton),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                switch (viewID) {
                                case R.id.clear_recent:{
                                    // Removes every linked-contact row whose OwnerJID equals the
                                    // logged-in user's JID.
                                    LinkedContactsDaoImpl.delete(new Property[] {
                                             LinkedContactsDao.Properties.OwnerJID }, new String[] {
                                             AccountManager.getInstance().getSelfJID() });
                                    // The broadcast lets LinkedManObserver listeners drop their
                                    // contact lists.
                                    Intent it = new Intent(LinkedManObserver.AC_DELETE_ALL);
                                    sendBroadcast(it);
                                    showToast(R.string.string_clear_success);
                                    break;
                                }case R.id.clear_data:
                                    BeemApplication.getContext().execBackgroundTask(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            File individualFileDir = AppFileDirManager.getInstance().getAppRootFileDir();
                                            // When the root directory is absent, nothing is
                                            // deleted and no toast appears.
                                            if(individualFileDir.exists()){
                                                delete(individualFileDir);
                                                myHandler.post(new Runnable() {
                                                    
                                                    @Override
                                                    public void run() {
                                                        showToast(R.string.string_clear_success);  
                                                    }
                                                });
                                            } 
                                        }
                                    });
                                    break;
                                case R.id.clear_chat:
                                    LinkedContactsDaoImpl.delete(new Property[] {
                                             LinkedContactsDao.Properties.OwnerJID }, new String[] {
                                             AccountManager.getInstance().getSelfJID() });
                                    // Messages are matched by ToJID equal to the user's own JID,
                                    // in addition to the contact rows removed above.
                                    MessageModelDaoImpl.delete(new Property[] {
                                             MessageModelDao.Properties.ToJID }, new String[] {
                                             AccountManager.getInstance().getSelfJID() });
                                    Intent it = new Intent(LinkedManObserver.AC_DELETE_ALL);
                                    sendBroadcast(it);
                                    showToast(R.string.string_clear_success);
                                    break;
                                default:
                                    break;
                                }

                            }
                        })
                .setNegativeButton(getString(R.string.CancelButton),
                        new DialogInterface.OnClickListener() {
                            // Cancel runs no action; the dialog closes itself.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

}

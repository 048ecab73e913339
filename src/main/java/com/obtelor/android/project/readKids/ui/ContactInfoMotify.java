/*
 * Edits one field of the user's contact profile, described by a ContactDataField passed in the
 * "PATH" extra. The header button sends the trimmed text to the server as JSON {account,
 * fieldName: value} in the updateInfoJson parameter. A background task parses the reply with Gson
 * into SendMessageResult; a status of "true" stores the value, sets RESULT_OK and finishes, and
 * any other outcome shows a toast. The field's maxlength, when it parses, caps the input.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.bean.ContactDataField;
import com.obtelor.android.project.readKids.data.bean.SendMessageResult;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoMotify extends BaitaiBaseActivity {
    private EditText mEditText;
    private ContactDataField dataField;
    /**
     * Zero means no length limit, and the value stays zero when the field's maxlength is missing
     * or isn't a number.
     */
    private int maxlengtn = 0;
    private String loginId;
    /**
     * Server base URL read once at creation; the update endpoint is appended to it.
     */
    private String webUrl ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_info_motify);
        dataField = getIntent().getParcelableExtra("PATH");
        try {
            // For example, "20" gives a limit of 20, while "abc" or a null value throws, the
            // exception is swallowed, and the limit stays zero.
            maxlengtn = Integer.parseInt(dataField.getMaxlength());

        } catch (Exception e) {
        }
        String hint = getString(R.string.string_contact_info_hint) + dataField.getTitle();
        String title = getString(R.string.string_contact_info_title) + dataField.getTitle();
        loginId = AccountManager.getInstance().getLoginName();
        Button mSubmitBtn = (Button) findViewById(R.id.head_right_btn);
        mSubmitBtn.setText(R.string.OkButton);
        TextView mHeadTitle = (TextView) findViewById(R.id.head_center_tv);
        mHeadTitle.setText(title);
        mEditText = (EditText) findViewById(R.id.ed_contact_info);
        mEditText.setHint(hint);
        mEditText.setText(dataField.getFieldValue());
        webUrl = SharePreferenceParamsManager.getInstance().getWeburl(); 
    }

    @Override
    public void rightButtonClick(View v) {
        // The network is checked before any validation or request.
        if (!NetTool.isConnected(context)) {
            showToast(R.string.network_error);
        } else {
            // Text that is too long after trimming is rejected silently, with no toast and no
            // request; with a limit of 5, "abcdef" (6 chars) is blocked.
            if (maxlengtn != 0) {
                if (mEditText.getText().toString().trim().length() > maxlengtn) {
                    return;
                }
            }

            ZHGUtils.execute(false, new AsyncTask<Void, Void, Boolean>() {
                private Dialog dialog;
                private String errorMessage = getString(R.string.string_contact_info_failed);

                @Override
                protected Boolean doInBackground(Void... params) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("account", loginId);
                        // The JSON key is the field's own name, so each request updates just this
                        // one field for the account.
                        object.put(dataField.getFieldName(), mEditText.getText().toString().trim());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
                    httpParams.add(new BasicNameValuePair("updateInfoJson", object.toString()));
                    // A blocking POST on the worker thread; a null response is treated as a failed
                    // request.
                    String response = NetTool.getHtmlPost(webUrl + 
                            "userManageAction!updateInfoFromMobile", httpParams);
                    LZL.i("" + response);
                    if (response == null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToast(R.string.string_contact_info_failed);
                            }
                        });
                        return false;
                    } else {
                        Gson gson = new Gson();
                        try {
                            // Gson returns null for an empty body, which is then rethrown as
                            // JsonSyntaxException so it shares the malformed-JSON path below.
                            final SendMessageResult sendMsgResult = gson.fromJson(response,SendMessageResult.class) ;
                            if (sendMsgResult == null) {
                                throw new JsonSyntaxException("Empty response body");
                            }
                            // The status is compared as the string "true"; any other value counts
                            // as rejection.
                            if ("true" .equals(sendMsgResult.getStatus() ))  {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        showToast(R.string.string_contact_info_success);
                                        // The new value is written into dataField only after the
                                        // server accepts it.
                                        dataField.setFieldValue(mEditText.getText().toString()
                                                .trim());
                                        setResult(RESULT_OK) ;
                                        finish() ;
                                    }
                                });
                                return true ;
                            }else{
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // Shows the server's own message for a rejection.
                                        showToast(sendMsgResult.getMessage());
                                    }
                                });
                                return false ;
                            }
                        } catch (JsonSyntaxException e) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showToast(R.string.string_contact_info_failed);
                                }
                            });
                            e.printStackTrace();
                            return false;
                        }
                    }
                };

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is created on the UI thread before the request starts and is
                    // dismissed in onPostExecute, whatever the result.
                    dialog = ZHGUtils.createLoadingDialog(context, R.string.string_wait_submit);
                };

                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    dialog.dismiss();
                };

            });

        }
    }

}

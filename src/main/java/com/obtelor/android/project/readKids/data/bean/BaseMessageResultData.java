/*
 * Reply whose resultData carries the server message id and send time of a sent notice.
 */
package com.obtelor.android.project.readKids.data.bean;

public class BaseMessageResultData extends BaseJsonData<MessageResultData> {
}

/*
 * Send reply that carries only status and message, with no resultData field.
 */
package com.obtelor.android.project.readKids.data.bean;

public class SendMessageResult extends BaseData {
}

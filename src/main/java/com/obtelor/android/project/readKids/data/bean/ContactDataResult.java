/*
 * Profile reply whose resultData holds the list of titled profile fields.
 */
package com.obtelor.android.project.readKids.data.bean;

public class ContactDataResult extends BaseJsonData<ContactData> {
}

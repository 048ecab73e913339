/*
 * Typed reply of the add-linked-account call. resultData is typed as Object, so Gson fills it with
 * maps, lists or primitives matching whatever JSON arrives.
 */
package com.obtelor.android.project.readKids.data.bean;

public class AddAssociateAccountResultJsonBean extends BaseJsonData<Object> {
}

/*
 * Trends reply carrying one page of trends and its cursors in resultData.
 */
package com.obtelor.android.project.readKids.data.bean;

public class ResultTrendsData extends BaseJsonData<Trends> {
}

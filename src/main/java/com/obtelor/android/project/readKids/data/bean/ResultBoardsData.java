/*
 * Boards reply: status and message, plus one page of boards in resultData.
 */
package com.obtelor.android.project.readKids.data.bean;

public class ResultBoardsData extends BaseJsonData<Boards> {
}

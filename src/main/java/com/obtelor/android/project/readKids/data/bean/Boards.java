package com.obtelor.android.project.readKids.data.bean;

import java.util.List;

/**
 * One page of boards; baseindex is an int and reads 0 when the JSON omits it.
 */
public class Boards {
	private List<BoardData> dataList;
	private int baseindex;

	public List<BoardData> getDataList() { return dataList; }

	public int getBaseindex() { return baseindex; }
}

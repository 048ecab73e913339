package com.cms.iermu.cms;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.view.View;

/**
 * Day spinner of the time picker: builds and shows the seven day boxes as WorkdaySpinnerListener
 * does, then has each box store its day through WorkdayCheckListener.
 */
class WorkdayListener extends WorkdaySpinnerListener {
	private final CheckBox[] ckDay_work;
	private final boolean[] bWorkday;
	private final Spinner spDate;

	WorkdayListener(CheckBox[] ckDay_work, Context context, boolean[] bWorkday, LinearLayout _layoutWorkday, ImageButton btnEditName, Spinner spDate) {
		super(ckDay_work, context, bWorkday, _layoutWorkday, btnEditName, spDate);
		this.ckDay_work = ckDay_work;
		this.bWorkday = bWorkday;
		this.spDate = spDate;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		super.onItemSelected(parent, view, position, id);
		for (CheckBox ck : ckDay_work) {
			if (ck != null) {
				ck.setOnCheckedChangeListener(new WorkdayCheckListener(this, bWorkday, spDate));
			}
		}
	}
}

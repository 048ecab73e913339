/*
 * Drives the weekday check boxes shown under the date-type spinner. Positions 1 and 2 show seven
 * boxes and the edit button, and every other position hides both. The boxes are built on first use
 * from the cms_week_day_value array; later selections only re-sync their check state from
 * bWorkday. Position 1 shows bWorkday as stored and position 2 shows it inverted, and each box
 * change writes back through the same rule. When every day ends up true, the spinner resets to
 * position 0.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cms.iermu.cmsUtils;

// 工作日勾选事件
class WorkdaySpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * Holds seven boxes indexed by weekday; a null first entry means they have not been built yet.
     */
    private final CheckBox[] ckDay_work;

    private final Context context;

    /**
     * Seven entries shared with the caller; each box writes its own entry by index.
     */
    private final boolean[] bWorkday;

    private final LinearLayout _layoutWorkday;

    private final ImageButton btnEditName;

    private final Spinner spDate;

    WorkdaySpinnerListener(CheckBox[] ckDay_work, Context context,
            boolean[] bWorkday, LinearLayout _layoutWorkday,
            ImageButton btnEditName, Spinner spDate) {
        this.ckDay_work = ckDay_work;
        this.context = context;
        this.bWorkday = bWorkday;
        this._layoutWorkday = _layoutWorkday;
        this.btnEditName = btnEditName;
        this.spDate = spDate;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        if (position > 0 && position < 3) {
            // Building happens once. The arrays passed in need at least seven slots, and the
            // string array needs at least seven entries.
            if (ckDay_work[0] == null) {
                String[] arrData = context.getResources().getStringArray(
                        cmsUtils.getRes(context,"cms_week_day_value", "array"));
                LinearLayout layout = new LinearLayout(context);
                for (int i = 0; i < 7; i++) {
                    ckDay_work[i] = new CheckBox(context);
                    ckDay_work[i].setTextSize(12);
                    ckDay_work[i].setText(arrData[i]);
                    // The box id equals its index, which the change listener reads back to find
                    // its bWorkday entry.
                    ckDay_work[i].setId(i);

                    // The listener is attached before the initial setChecked, so that call can
                    // already run it. Because the spinner is on the same position, the inversion
                    // maps the value back to what bWorkday already held.
                    ckDay_work[i]
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    boolean bSelAll = true;
                                    int index = buttonView.getId();
                                    // Position 2 shows the boxes inverted, so the state is stored
                                    // inverted there.
                                    bWorkday[index] = spDate.getSelectedItemPosition() == 2 ? !isChecked : isChecked;

                                    // Any false entry ends the scan. Only when all seven are true
                                    // does the spinner fall back to 0, whose selection callback
                                    // hides the boxes and the edit button. For example, with the
                                    // spinner on 2, unchecking box 6 stores true in bWorkday[6]
                                    // before this check.
                                    for (int i = 0; i < 7; i++) {
                                        if (!bWorkday[i]) {
                                            bSelAll = false;
                                            break;
                                        }
                                    }
                                    if (bSelAll) // 全选
                                    spDate.setSelection(0, true);
                                }
                            });
                    // 星期6,0反置
                    if (position == 1)
                        ckDay_work[i].setChecked(bWorkday[i]);
                    else
                        ckDay_work[i].setChecked(!bWorkday[i]);
                    // Box 4 starts a new row: the first row gets boxes 0 to 3, and the second,
                    // added after the loop, gets boxes 4 to 6.
                    if (i == 4) {
                        _layoutWorkday.addView(layout);
                        layout = new LinearLayout(context);
                    }
                    layout.addView(ckDay_work[i]);
                }
                _layoutWorkday.addView(layout);
            } else {
                // Re-syncing uses the same position rule, so switching between 1 and 2 flips every
                // box. The listeners fire as boxes change, but they write back the values bWorkday
                // already holds.
                for (int i = 0; i < 7; i++) {
                    if (position == 1)
                        ckDay_work[i].setChecked(bWorkday[i]);
                    else
                        ckDay_work[i].setChecked(!bWorkday[i]);
                }
            }
        }
        if (position > 0 && position < 3)
            btnEditName.setVisibility(View.VISIBLE);
        else
            btnEditName.setVisibility(View.GONE);
        // Position 0 or any position of 3 and above hides the box area.
        if (position <= 0 || position >= 3)
            _layoutWorkday.setVisibility(View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}

package com.cms.iermu.cms;

import android.widget.CompoundButton;
import android.widget.Spinner;

    /**
     * Stores a workday flag indexed by the button's view id, so every id must be a valid index
     * into workdays.
     */
    class WorkdayCheckListener implements CompoundButton.OnCheckedChangeListener {
    final WorkdayListener outer;
    private final boolean[] workdays;
    private final Spinner spDate;

    WorkdayCheckListener(WorkdayListener outer, boolean[] workdays, Spinner spDate){
         this.outer = outer;
         this.workdays = workdays;
         this.spDate = spDate;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        boolean[] workdayFlags = this.workdays; int p = buttonView.getId();
        // outside the second date mode the flag is stored inverted
        if (this.spDate.getSelectedItemPosition() != 1)
            isChecked = !isChecked;
        // With the spinner at 0, checking a box stores false; at 1, it stores true.
        workdayFlags[p] = isChecked;
    }
}

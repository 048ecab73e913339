/*
 * Stores a day checkbox change into the shared workdays array at the checkbox's view id. Unless
 * spDate has position 1 selected, the stored value is the inverse of the check state.
 */
package com.cms.iermu.cms;

import android.widget.CompoundButton;
import android.widget.Spinner;

    class WorkdayCheckListener implements CompoundButton.OnCheckedChangeListener {
    final WorkdayListener workdayListener;
    private final boolean[] workdays;
    private final Spinner spDate;

    WorkdayCheckListener(WorkdayListener workdayListener, boolean[] workdays, Spinner spDate){
         this.workdayListener = workdayListener;
         this.workdays = workdays;
         this.spDate = spDate;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The view id is used directly as the index, so each day checkbox id must lie between 0
        // and workdays.length - 1, or the write throws.
        int p = buttonView.getId();
        // outside the second date mode the flag is stored inverted
        if (this.spDate.getSelectedItemPosition() != 1)
            isChecked = !isChecked;
        workdays[p] = isChecked;
    }
}

/*
 * Shows a date picker that opens at the date given in its arguments and reports the pick to the
 * listener set with setCallBack. setArguments is overridden to copy year, month, day and the
 * past-date flag into fields, so arguments and callback must both be set before show.
 */
package dravora.pay2wallet.Helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DatePickerFragment extends DialogFragment {
    private int year,month,day;
    private boolean isDisableNext=false;
    DatePickerDialog.OnDateSetListener ondateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        ondateSet = ondate;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        year = args.getInt("year");
        // A 0-based month, as Calendar.MONTH returns.
        month = args.getInt("month");
        day = args.getInt("day");
        isDisableNext = args.getBoolean("isDisableNext", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), ondateSet, year, month, day);
        if(isDisableNext)
            dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        return dpDialog;
    }
}

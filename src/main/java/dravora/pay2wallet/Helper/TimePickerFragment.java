/*
 * Opens a time picker at the current time, in 24-hour mode when the device uses that format. The
 * chosen time is written as two-digit hours and minutes, joined by a colon, into the field with id
 * time in the host activity.
 */
package dravora.pay2wallet.Helper;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TimePicker;

import dravora.pay2wallet.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements  TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Looks up its target in the host activity's layout rather than taking it as an argument,
        // so that activity needs an EditText with id time.
        EditText editText = getActivity().findViewById(R.id.time);
        // An hour of 9 and a minute of 5 give "09:05".
        editText.setText(ApiConstant.convert_time(hour)+":"+ApiConstant.convert_time(minute));
    }
}

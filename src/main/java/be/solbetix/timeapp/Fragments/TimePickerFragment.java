/*
 * Dialog that asks for one pause time for a given day and hands the choice to the hosting
 * MainActivity as a TimePickerResult. The caller sets the day, the start/end flag and optionally
 * the hour and minute before showing it. These fields are saved in onSaveInstanceState and read
 * back in onCreateDialog. onCreateDialog builds a TimePickerDialog that follows the device's
 * 12/24-hour setting and has a custom title naming start or end and the day.
 */
package be.solbetix.timeapp.Fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import be.solbetix.timeapp.Enum.Day;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.TimePickerResult;
import be.solbetix.timeapp.R;

public class TimePickerFragment extends DialogFragment {

    /**
     * Initial picker time; both stay 0 unless setHour and setMinute are called, so the dialog then
     * opens at 0:00.
     */
    private int hour;
    private int minute;
    /**
     * True gives the start-of-pause title, false the end-of-pause title.
     */
    private boolean startPauze;
    private Day dayOfTheWeek;

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setStartPauze(boolean startPauze) {
        this.startPauze = startPauze;
    }

    public void setDayOfTheWeek(Day dayOfTheWeek) {
        this.dayOfTheWeek = dayOfTheWeek;
    }

    /**
     * The host must be a MainActivity. hourOfDay runs from 0 to 23.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            //Pass the chosen time to the current fragment
            ((MainActivity) getActivity()).executeOnCurrentFragment(new TimePickerResult(hourOfDay, minute));
        }
    };

    /**
     * A fragment that the system recreates, after a rotation for example, gets its fields back
     * from here, as the setters are not called again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hour", hour);
        outState.putInt("minute", minute);
        outState.putBoolean("startPauze", startPauze);
        outState.putSerializable("dayOfTheWeek", dayOfTheWeek);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored values replace the defaults of the recreated instance, so after a rotation the
        // dialog keeps its day, title and time.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("hour");
            minute = savedInstanceState.getInt("minute");
            startPauze = savedInstanceState.getBoolean("startPauze");
            dayOfTheWeek = (Day) savedInstanceState.getSerializable("dayOfTheWeek");
        }
        final TimePickerDialog dialog = new TimePickerDialog(getActivity(),
                R.style.TimePickerTheme, timeSetListener, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        View title = getActivity().getLayoutInflater().inflate(R.layout.timepicker_custom_title, null);
        TextView titleText = title.findViewById(R.id.timepicker_custom_title_textview_title);
        TextView textDay = title.findViewById(R.id.timepicker_custom_title_textview_day);

        if (startPauze) {
            titleText.setText(getString(R.string.settings_startpauze_timepicker_title));
        } else {
            titleText.setText(getString(R.string.settings_endpauze_timepicker_title));
        }

        // dayOfTheWeek must be set before showing, or be restored, because it is dereferenced here.
        textDay.setText(dayOfTheWeek.toString());

        dialog.setCustomTitle(title);

        return dialog;
    }

}

package be.solbetix.timeapp.Models;

import java.util.Locale;

/**
 * A time picked as hour (0-23) and minute. toString() gives "HH:mm", the form that is stored and
 * parsed back with split(":").
 */
public class TimePickerResult {
    private int hour;
    private int minute;

    public TimePickerResult(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
    }
}

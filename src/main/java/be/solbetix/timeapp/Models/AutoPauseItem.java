/*
 * Mutable holder that pairs a Day with a start and an end TimePickerResult. It is filled either
 * through the full constructor or through the setters after the empty one, and nothing checks that
 * end comes after start.
 */
package be.solbetix.timeapp.Models;

import be.solbetix.timeapp.Enum.Day;

public class AutoPauseItem {
    private Day day ;
    private TimePickerResult start ;
    private TimePickerResult end ;

    /**
     * All three fields stay null until the setters are called.
     */
    public AutoPauseItem() {
    }

    public AutoPauseItem(Day day, TimePickerResult start, TimePickerResult end) {
        this.day = day;
        this.start = start;
        this.end = end;
    }

    public void setDay(Day day) {
        this.day = day;
    }

    public void setStart(TimePickerResult start) {
        this.start = start;
    }

    public void setEnd(TimePickerResult end) {
        this.end = end;
    }

    public Day getDay() {
        return day;
    }

    public TimePickerResult getStart() {
        return start;
    }

    public TimePickerResult getEnd() {
        return end;
    }
}

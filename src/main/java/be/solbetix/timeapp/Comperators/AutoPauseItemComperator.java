/*
 * Orders auto-pause items by day, then start time, then end time.
 */
package be.solbetix.timeapp.Comperators;

import be.solbetix.timeapp.Models.AutoPauseItem;

import java.util.Comparator;

public class AutoPauseItemComperator implements Comparator<AutoPauseItem> {
    @Override
    public int compare(AutoPauseItem item1, AutoPauseItem item2) {
        // Each branch picks the first field that differs, and the result is the difference between
        // the two values. For example, on the same day with starts 8:30 and 8:15, the minutes give
        // 30 - 15 = 15, a positive result, so item1 sorts after item2.
        int item1Value, item2Value;
        if(item1.getDay() != item2.getDay()){
            item1Value = item1.getDay().Value;
            item2Value = item2.getDay().Value;
        }
        else if((item1.getStart().getHour() - item2.getStart().getHour()) != 0){
            item1Value = item1.getStart().getHour();
            item2Value = item2.getStart().getHour();
        }
        else if((item1.getStart().getMinute() - item2.getStart().getMinute()) != 0){
            item1Value = item1.getStart().getMinute();
            item2Value = item2.getStart().getMinute();
        }
        else if((item1.getEnd().getHour() - item2.getEnd().getHour()) != 0){
            item1Value = item1.getEnd().getHour();
            item2Value = item2.getEnd().getHour();
        }
        else{
            item1Value = item1.getEnd().getMinute();
            item2Value = item2.getEnd().getMinute();
        }

        return item1Value - item2Value;
    }
}

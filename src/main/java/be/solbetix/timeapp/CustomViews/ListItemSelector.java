/*
 * Models one row of the activity selector: a title, a subtitle, an optional status label with its
 * color, and a highlight flag. Rows are built either from explicit values or from a
 * CurrentActivityDetails. The label can later be switched to a waiting, busy or finished state,
 * and each state has a fixed color.
 */
package be.solbetix.timeapp.CustomViews;

import be.solbetix.timeapp.Enum.ListItemSelectorColor;
import be.solbetix.timeapp.Models.CurrentActivityDetails;

public class ListItemSelector {
    private String title;
    private String subTitle;
    private String label;
    private ListItemSelectorColor labelColor;
    private boolean highLight;

    public ListItemSelector(String title, String subTitle, String label, ListItemSelectorColor labelColor){
        this.title = title;
        this.subTitle = subTitle;
        this.label = label;
        this.labelColor = labelColor;
        highLight = false;
    }

    public ListItemSelector(CurrentActivityDetails details){
        this.title = details.getActiviteit().getActiviteitName();
        this.subTitle = "Type: "+details.getActiviteit().getActiviteitModuleName();
        // The label is the server's active count as text, so a count of 0 still shows a label "0"
        // in gray, while a count of 3 shows "3" in orange.
        this.label = details.aantalActiefVolgensServer()+"";
        if(details.aantalActiefVolgensServer()>0){
            this.labelColor = ListItemSelectorColor.ORANGE;
        }else{
            this.labelColor = ListItemSelectorColor.GRAY;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * An empty string means no label, and the adapter then hides the label view.
     */
    public boolean hasLabel(){
        return !label.equals("");
    }

    public String getLabel() {
        return label;
    }

    public ListItemSelectorColor getLabelColor() {
        return labelColor;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setLabelStatusWachten(){
        this.label = "Wachten";
        this.labelColor = ListItemSelectorColor.GRAY;
    }

    public void setLabelStatusBezig(){
        this.label = "Bezig";
        this.labelColor = ListItemSelectorColor.ORANGE;
    }

    public void setLabelStatusVoltooid(){
        this.label = "Voltooid";
        this.labelColor = ListItemSelectorColor.GREEN;
    }
}

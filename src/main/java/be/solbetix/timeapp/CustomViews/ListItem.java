/*
 * Holds the text, colors and font weight of one row in the personnel list that ListItemAdapter
 * draws. One constructor builds the bold header row. That row keeps the default column captions
 * and leaves status null. The other constructor copies ID, name and status from a Personeel and
 * draws the row in normal weight.
 */
package be.solbetix.timeapp.CustomViews;

import be.solbetix.timeapp.Enum.Status;
import be.solbetix.timeapp.Models.Personeel.Personeel;

public class ListItem {
    private String id = "Id";
    private String naam = "Naam";
    private String statusString = "Status";
    private int backgroundColor;
    private Status status;
    private boolean bold = true;
    /**
     * Boxed so it can be replaced through setTextColor, but the adapter unboxes it, so it must not
     * be null when the row is drawn.
     */
    private Integer textColor;

    public ListItem(int textColor, int backgroundColor){
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public ListItem(Personeel personeel, int textColor, int backgroundColor){
        this.id = personeel.getPersoneelID()+"";
        this.naam = personeel.getPersoneelNaam();
        this.status = personeel.getStatus();
        this.statusString = personeel.getStatus().toString();
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.bold = false;

    }

    public String getId() {
        return id;
    }

    public String getNaam() {
        return naam;
    }

    public Status getStatus() { return status; }

    public String getStatusString() {
        return statusString;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isBold() {return bold; }

    public Integer getTextColor() {return textColor; }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }
}

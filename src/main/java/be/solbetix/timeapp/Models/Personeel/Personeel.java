/*
 * Represents a Personeel member known by a numeric ID or, when only a badge is known, by badge
 * number, together with a name and a Status. Instances are ordered by personeelID.
 */
package be.solbetix.timeapp.Models.Personeel;

import be.solbetix.timeapp.Enum.Status;

import java.util.Locale;

public class Personeel implements Comparable {
    private int personeelID;
    private String badgeNumber;
    private String  personeelNaam;
    private Status status;

    public Personeel(int personeelID, String personeelNaam) {
        this.personeelID = personeelID;
        // The badge number defaults to the ID as text, so ID 42 gives badge "42"; status starts as
        // BEZIG.
        this.badgeNumber = "" + personeelID;
        this.personeelNaam = personeelNaam;
        this.status = Status.BEZIG;
    }

    public Personeel(int personeelID, String personeelNaam, String badgeNumber, Status status) {
        this.personeelID = personeelID;
        this.badgeNumber = badgeNumber;
        this.personeelNaam = personeelNaam;
        this.status = status;
    }

    //constructor for a badge number only
    public Personeel(String badgeNumber){
        // The sentinel -999 marks a badge-only person; the badge doubles as the name, and status
        // stays null.
        this.personeelID = -999;
        this.badgeNumber=  badgeNumber;
        this.personeelNaam = badgeNumber;
    }


    public String getPersoneelIdForApi(){
        // Positive IDs are sent as text; the -999 sentinel, or any ID of zero or below, sends the
        // badge instead, so a badge-only "AB12" sends "AB12".
        if(personeelID > 0){
            return personeelID+"";
        } else {
            return badgeNumber;
        }
    }

    public int getPersoneelID() {
        return personeelID;
    }

    public String getBadgeNumber() {
        // Locale.ROOT keeps lowercasing independent of the device locale; a null badge is returned
        // as null.
        return this.badgeNumber == null ? this.badgeNumber : this.badgeNumber.toLowerCase(Locale.ROOT);
    }

    public String getPersoneelNaam() {
        return personeelNaam;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with a non-Personeel throws ClassCastException; the
        // sign of the ID difference gives the order.
        int personeelID = ((Personeel) o).getPersoneelID();
        return this.personeelID - personeelID;
    }
}

/*
 * Holds one open registration as the server returns it: the person's ID, name, badge number and
 * status. It has getters only; the response converter fills the fields directly, so their names
 * must stay as they are.
 */
package be.solbetix.timeapp.Models.UurregistratieApp;

import be.solbetix.timeapp.Enum.Status;

/**
 * One open registration as the server returns it.
 */
@SuppressWarnings("unused")
public class UurregistratieApp {
    private int PersoneelID;
    private String PersoneelNaam;
    private String BadgeNumber;
    private Status Status;

    public int getPersoneelID() {
        return PersoneelID;
    }

    public String getPersoneelNaam() {
        return PersoneelNaam;
    }

    public String getBadgeNumber() {
        return BadgeNumber;
    }

    public Status getStatus() {
        return Status;
    }
}

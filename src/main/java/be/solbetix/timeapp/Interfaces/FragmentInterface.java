package be.solbetix.timeapp.Interfaces;

import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;

/**
 * Callbacks the activity calls on the current fragment: personeel counter changes, scanned codes
 * and generic actions.
 */
public interface FragmentInterface {
    /**
     * Called when the personeel list changes, with counters of busy and paused personeel.
     *
     * @param personeelUICounter the current counters
     */
    void personeelChangeCallback(PersoneelUICounter personeelUICounter);

    /**
     * Called every time a code is scanned successfully.
     *
     * @param data the scanned data
     */
    void codeScanned(String data);

    /**
     * Used to execute actions on the current fragment
     *
     * @param object the data passed by the activity
     */
    void executeFromActivity(Object object);

    /**
     * This will generate Id input dialog
     */
    void generateIdInputDialog();
}

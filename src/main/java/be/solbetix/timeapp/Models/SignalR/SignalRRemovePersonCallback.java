/*
 * Stores the MainActivity passed to its constructor in a private field.
 */
package be.solbetix.timeapp.Models.SignalR;

import be.solbetix.timeapp.MainActivity;

public class SignalRRemovePersonCallback {
    private MainActivity mainActivity;

    public SignalRRemovePersonCallback(MainActivity activity) {
        this.mainActivity = activity;
    }
}

package be.solbetix.timeapp;

import android.content.Context;
import android.content.SharedPreferences;

import be.solbetix.timeapp.Static.LogUtils;
import be.solbetix.timeapp.Static.StaticVariables;

import java.util.UUID;

/**
 * Authentication class provides methods to get a client id and secret.
 */
public class Authentication {

    private Context context;

    public Authentication(Context context) {
        this.context = context;
    }

    /**
     * getClientId To identify the device with a unique id (which is stored in the SharedPreferences)
     * @return String with uuid from the SharedPreferences (and when not set it will be random generated)
     */
    public String getClientId() {
        // Prepare
        SharedPreferences settings;
        // Every method here uses the same preference file, so clientId and clientSecret are stored
        // side by side.
        settings = context.getSharedPreferences(StaticVariables.AuthenticationPreferenceFile, Context.MODE_PRIVATE);
        String token = settings.getString("clientId", null);

        // If token is null, create a new one
        if (token == null) {
            // A new id is made only when none is stored, so later calls and restarts return the
            // same id.
            UUID uniqueKey = UUID.randomUUID();
            LogUtils.debug("ClientID: " + uniqueKey.toString());

            // Save into the prefences
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("clientId", uniqueKey.toString());
            // apply() writes to disk in the background but updates the in-memory copy at once, so
            // the next call in this process reads the same id.
            editor.apply();
            token = uniqueKey.toString();
        }
        return token;
    }

    /**
     * getClientSecret To get the client secret from SharedPreferences
     * @return String with clientSecret (if set, otherwise it will return null)
     */
    public String getClientSecret() {
        SharedPreferences settings;
        settings = context.getSharedPreferences(StaticVariables.AuthenticationPreferenceFile, Context.MODE_PRIVATE);
        return settings.getString("clientSecret", null);
    }

    /**
     * setClientSecret To set the clientSecret in SharedPreferences
     * @param clientSecret String with the clientSecret to store
     */
    public void setClientSecret(String clientSecret) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(StaticVariables.AuthenticationPreferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Passing null removes the key, after which isClientSecretAvailable returns false.
        editor.putString("clientSecret", clientSecret);
        editor.apply();
    }

    /**
     * isClientSecretAvailable To check is there already a clientSecret available.
     * @return boolean to check (true = available / false = not available)
     */
    public boolean isClientSecretAvailable() {
        SharedPreferences settings;
        settings = context.getSharedPreferences(StaticVariables.AuthenticationPreferenceFile, Context.MODE_PRIVATE);
        String token = settings.getString("clientSecret", null);
        return (token != null);
    }
}

package be.solbetix.timeapp.Models.UurregistratieApp;

import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.Models.Teelt.TeeltSettingsObject;

/**
 * Body of a start, pause or stop request. The type goes out as its Value; the teelt settings are
 * left out when none are given.
 */
@SuppressWarnings("unused")
public class UurregistratieAppPutRequest {
    private String ClientID;
    private int ActiviteitID;
    private int Type;
    private boolean AutomaticTeeltDetection;
    private TeeltSettingsObject TeeltSettings;

    public UurregistratieAppPutRequest(String clientID, int activiteitID, UurregistratieAppPutType type, boolean automaticTeeltDetection) {
        this(clientID, activiteitID, type, automaticTeeltDetection, null);
    }

    public UurregistratieAppPutRequest(String clientID, int activiteitID, UurregistratieAppPutType type, boolean automaticTeeltDetection, TeeltSettingsObject teeltSettings) {
        ClientID = clientID;
        ActiviteitID = activiteitID;
        Type = type.Value;
        AutomaticTeeltDetection = automaticTeeltDetection;
        TeeltSettings = teeltSettings;
    }
}

/*
 * Builds the payload for one GPS location update. Position, accuracy, battery, Sorteermachine and
 * the automatic teelt detection flag come from the caller, while the activity-tracking values are
 * taken from StaticVariables. The constructor snapshots those shared static values and then clears
 * them, so building a request consumes the readings gathered since the previous one. No getters
 * are declared, and the fields are filled in only by the constructor.
 */
package be.solbetix.timeapp.Models.GpsLocatieUurregistratie;

import be.solbetix.timeapp.Static.StaticVariables;

@SuppressWarnings("unused")
public class GpsLocatieUurregistratiePutRequest {
    private String ClientID;
    private double Latitude;
    private double Longitude;
    private float Accuracy;
    /**
     * Boxed so that a missing battery reading or machine can be carried as null.
     */
    private Integer BatteryPercentage;
    private Integer SorteermachineID;
    private boolean AutomaticTeeltDetection;

    private boolean ActivityTrackingEnabled;
    /**
     * One nullable value per activity type plus the most probable activity, all mirrored from
     * StaticVariables.
     */
    private Integer ActivityTracking_IN_VECHICLE;
    private Integer ActivityTracking_ON_BICYCLE;
    private Integer ActivityTracking_ON_FOOT;
    private Integer ActivityTracking_RUNNING;
    private Integer ActivityTracking_STILL;
    private Integer ActivityTracking_TILTING;
    private Integer ActivityTracking_UNKOWN;
    private Integer ActivityTracking_WALKING;
    private Integer ActivityTracking_MOST_PROBABLE_ACTIVITY;

    public GpsLocatieUurregistratiePutRequest(String clientID, double latitude, double longitude, float accuracy, Integer batteryPercentage, Integer sorteermachineId, boolean automaticTeeltDetection) {
        ClientID = clientID;
        Latitude = latitude;
        Longitude = longitude;
        Accuracy = accuracy;
        BatteryPercentage = batteryPercentage;
        SorteermachineID = sorteermachineId;
        AutomaticTeeltDetection = automaticTeeltDetection;

        // The copy has to happen before the clearing below; reversing the order would always store
        // nulls.
        this.ActivityTrackingEnabled = StaticVariables.ActivityTrackingListenerEnabled;
        this.ActivityTracking_IN_VECHICLE = StaticVariables.ActivityTracking_IN_VECHICLE;
        this.ActivityTracking_ON_BICYCLE = StaticVariables.ActivityTracking_ON_BICYCLE;
        this.ActivityTracking_ON_FOOT = StaticVariables.ActivityTracking_ON_FOOT;
        this.ActivityTracking_RUNNING = StaticVariables.ActivityTracking_RUNNING;
        this.ActivityTracking_STILL = StaticVariables.ActivityTracking_STILL;
        this.ActivityTracking_TILTING = StaticVariables.ActivityTracking_TILTING;
        this.ActivityTracking_UNKOWN = StaticVariables.ActivityTracking_UNKOWN;
        this.ActivityTracking_WALKING = StaticVariables.ActivityTracking_WALKING;
        this.ActivityTracking_MOST_PROBABLE_ACTIVITY = StaticVariables.ActivityTracking_MOST_PROBABLE_ACTIVITY;

        // Resetting to null means a second request built before new readings arrive carries nulls
        // instead of repeating the old values. The enabled flag is copied but not reset.
        StaticVariables.ActivityTracking_IN_VECHICLE = null;
        StaticVariables.ActivityTracking_ON_BICYCLE = null;
        StaticVariables.ActivityTracking_ON_FOOT = null;
        StaticVariables.ActivityTracking_RUNNING = null;
        StaticVariables.ActivityTracking_STILL = null;
        StaticVariables.ActivityTracking_TILTING = null;
        StaticVariables.ActivityTracking_UNKOWN = null;
        StaticVariables.ActivityTracking_WALKING = null;
        StaticVariables.ActivityTracking_MOST_PROBABLE_ACTIVITY = null;

    }

}

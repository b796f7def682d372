/*
 * Holds app-wide mutable state as public static fields: preference file names, API settings,
 * feature toggles, the scanner and current activity, refresh flags, the last known locations, the
 * battery level and per-activity integer values. Any code can read or change these fields
 * directly, and the two methods pick the most accurate of the stored locations.
 */
package be.solbetix.timeapp.Static;

import android.location.Location;

import be.solbetix.timeapp.Interfaces.ScannerSetupInterface;
import be.solbetix.timeapp.Models.CurrentActivityDetails;
import be.solbetix.timeapp.Models.VersionGetResponse;

import java.util.ArrayList;
import java.util.List;

public class StaticVariables {
    public static String ApiPreferenceFile = "be.solbetix.timeapp.ApiSettings";
    public static String SettingsPreferenceFile = "be.solbetix.timeapp.Settings";
    public static String AuthenticationPreferenceFile = "be.solbetix.timeapp.Authentication";
    public static String DebugTagLogUtils = "Timeapp";
    public static String ApiCommunicationProtocol = "https";

    public static int ApiVersionID = 2;

    public static boolean GpsTrackerEnabled = true;
    public static boolean AntiDozeServiceEnabled = true;

    /**
     * Starts as one empty shared list that callers add to and read from.
     */
    public static List<CurrentActivityDetails> ActiviteitDetailsList = new ArrayList<>();

    //scanner functions
    public static ScannerSetupInterface Scanner;
    public static CurrentActivityDetails CurrentActivityDetails = null;
    public static boolean ForceTextinputToScanInputField = true;

    public static boolean RefreshPersonListRequired = false;
    public static boolean RefreshAutoPauseListInPauseService = true;


    public static Location MostRecentLocation;
    public static Location MostRecentNetworkLocation;
    public static Location MostRecentGpsLocation;
    public static boolean LocationAllowed = false;
    public static boolean LocationTrackingActive = false;
    public static VersionGetResponse VersionGetResponse = null;
    public static boolean DisableBack = false;

    public static Integer BatteryPercentage;

    public static boolean ActivityTrackingListenerEnabled = false;

    /**
     * Each of these stays null until some code assigns it, so readers must check for null before
     * unboxing.
     */
    public static Integer ActivityTracking_IN_VECHICLE = null;
    public static Integer ActivityTracking_ON_BICYCLE = null;
    public static Integer ActivityTracking_ON_FOOT = null;
    public static Integer ActivityTracking_RUNNING = null;
    public static Integer ActivityTracking_STILL = null;
    public static Integer ActivityTracking_TILTING = null;

    public static Integer ActivityTracking_UNKOWN = null;
    public static Integer ActivityTracking_WALKING = null;

    public static Integer ActivityTracking_MOST_PROBABLE_ACTIVITY = null;

    /**
     * Skips null arguments and keeps the location with the smallest getAccuracy value; for
     * example, accuracies 20 and 5 give the second one. On a tie the earlier argument wins. With
     * no arguments or all nulls the result is null.
     */
    public static Location getBestLocation(Location... locations) {
        Location best = null;

        for (Location location : locations)
            if (location != null && (best == null || location.getAccuracy() < best.getAccuracy()))
                best = location;

        return best;
    }

    public static Location GetMostRecentLocation() {
        // Argument order settles ties: GPS beats network, which beats the generic location.
        return getBestLocation(MostRecentGpsLocation,MostRecentNetworkLocation,MostRecentLocation);
    }
}

/*
 * Drives the location-tracking foreground service under Robolectric and checks what it sends. Each
 * test starts the service from the intent the app queued at launch, then calls tick, which
 * advances the main looper by 30 simulated seconds. Results are read from standIn's request log,
 * from the static flags in StaticVariables and from Robolectric's shadows. StaticVariables is
 * shared by every test, so @After resets the values a test can leave behind. The three tests cover
 * GPS reports that pick up a takeover by another client, auto-pause windows that pause and then
 * resume, and sending nothing before linking followed by the stop action.
 */
package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import be.solbetix.timeapp.Enum.Day;
import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.AutoPauseItem;
import be.solbetix.timeapp.Models.TimePickerResult;
import be.solbetix.timeapp.Services.LocationTrackerV2;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.StaticVariables;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocationTrackerTest extends AppTestBase {
    private ServiceController<LocationTrackerV2> service;

    @After
    public void stopService() {
        // The first test destroys the service itself, and the flag reads false afterwards, so this
        // skips a second destroy.
        if (service != null && StaticVariables.LocationTrackingActive)
            service.destroy();
        // The sticky battery broadcast feeds this static value, and clearing it keeps one test's
        // level out of the next test's report.
        StaticVariables.BatteryPercentage = null;
    }

    @Test
    public void reportsTheFixAndTakesUpRefreshRequired() throws IOException, InterruptedException {
        // link returns the client id, which every GPS log line carries.
        String clientId = link("link-secret-1");
        Activiteit last = new Activiteit();
        last.setActiviteitID(101);
        last.setActiviteitName("Oogsten aardbeien");
        // Activity 101 and a battery of 40 out of a scale of 100 surface in the report as "battery
        // 40 activiteit 101".
        new GeneralHelper(app).setLastActiviteit(last);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        StaticVariables.LocationAllowed = true;
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        startService();
        // The foreground notification must exist and must name a channel that the
        // NotificationManager knows.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shadowOf(service.get()).getLastForegroundNotification().getChannelId()));

        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.25);
        fix.setLongitude(3.5);
        fix.setAccuracy(8);
        // simulateLocation hands the fix to the registered listeners, and the next tick lets the
        // service send it.
        shadowOf(locationManager).simulateLocation(fix);
        tick();
        // The report reaches standIn asynchronously, so the test polls for it instead of asserting
        // straight after tick.
        waitFor("the position", () -> !standIn.logLines("GPS ").isEmpty());
        assertEquals(List.of("GPS " + clientId + " 51.25,3.5 accuracy 8 battery 40 activiteit 101"), standIn.logLines("GPS "));
        // The first report finds no change on the server, so the refresh flag stays down.
        assertFalse(StaticVariables.RefreshPersonListRequired);

        // Another client takes Jan over from this one: the next report hears of it.
        standIn.get("/api/ScannerLink?secret=link-secret-2&clientId=other");
        // This client puts person 1 on activity 101, then the second client puts the same person;
        // StatusCode 1 in that answer marks the takeover.
        standIn.put("/api/UurregistratieApp/1", "{\"ClientID\":\"" + clientId + "\",\"ActiviteitID\":101,\"Type\":1}");
        assertTrue(standIn.put("/api/UurregistratieApp/1", "{\"ClientID\":\"other\",\"ActiviteitID\":101,\"Type\":1}").contains("\"StatusCode\":1"));
        tick();
        // The next report learns of the takeover and raises RefreshPersonListRequired, which makes
        // two reports so far.
        waitFor("the refresh flag", () -> StaticVariables.RefreshPersonListRequired);
        assertEquals(2, standIn.logLines("GPS ").size());

        // The app's end stops the service, which stops its timer and listeners.
        app.onTerminate();
        // Robolectric only records the stop request, so the test destroys the service explicitly
        // to run its teardown.
        assertEquals(new ComponentName(app, LocationTrackerV2.class), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertFalse(StaticVariables.LocationTrackingActive);
        // After destroy no location listener remains on any provider.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        tick();
        // One more tick plus a short wait gives a late report time to arrive; the count staying at
        // 2 shows the timer stopped.
        Thread.sleep(200);
        assertEquals(2, standIn.logLines("GPS ").size());
    }

    @Test
    public void autoPausePausesAndResumesThisClientsRegistrations() throws IOException {
        // Two people are started for this client, and both are paused and resumed together later.
        String clientId = link("link-secret-1");
        for (String person : new String[]{"1", "2"})
            standIn.put("/api/UurregistratieApp/" + person, "{\"ClientID\":\"" + clientId + "\",\"ActiviteitID\":101,\"Type\":1}");
        GeneralHelper helper = new GeneralHelper(app);
        // The /hook URL and its PAUZE and START triggers make each auto action ping standIn once,
        // which the test counts.
        helper.setExternalUrl("http://" + standIn.apiUrl() + "/hook");
        helper.setTriggerUrlActivated(true, UurregistratieAppPutType.PAUZE);
        helper.setTriggerUrlActivated(true, UurregistratieAppPutType.START);
        int now = minuteOfToday();
        Day today = today();
        // The window opens five minutes ago (clamped at minute 0) and closes in two, so the
        // current minute falls inside it. At 10:00 (minute 600) that is 9:55 to 10:02.
        TimePickerResult start = time(Math.max(0, now - 5));
        helper.setAutoPauseV2(new ArrayList<>(List.of(new AutoPauseItem(today, start, time(now + 2)))));
        startService();

        tick();
        // One ping to /hook, and both registrations of this client now read PAUZE.
        waitFor("the pause", () -> standIn.logLines("PING /hook").size() == 1);
        assertEquals(2, count(clientRegistraties(clientId), "\"Status\":\"PAUZE\""));
        assertTrue(StaticVariables.RefreshPersonListRequired);
        StaticVariables.RefreshPersonListRequired = false;
        tick(); // the pause is sent once per item and day: the count at the end holds one pause

        // The same item, now ending this minute: everyone resumes.
        helper.setAutoPauseV2(new ArrayList<>(List.of(new AutoPauseItem(today, start, time(now)))));
        tick();
        waitFor("the resume", () -> standIn.logLines("PING /hook").size() == 2);
        assertEquals(2, count(clientRegistraties(clientId), "\"Status\":\"BEZIG\""));
        // Each auto action is a single PUT on id -1 rather than one per person, so the total is
        // exactly two.
        assertEquals(2, standIn.logLines("PUT /api/UurregistratieApp/-1 200").size()); // one pause, one resume
        assertTrue(StaticVariables.RefreshPersonListRequired);
    }

    @Test
    public void sendsNothingWithoutSecretAndStopsOnTheStopAction() throws IOException, InterruptedException {
        // Only the API URL is set, with no link yet, so the service has no client secret.
        new GeneralHelper(app).setApiUrl(standIn.apiUrl());
        // A stored GPS location gives the service something to report, so the ticks before linking
        // test only the missing secret.
        StaticVariables.MostRecentGpsLocation = new Location(LocationManager.GPS_PROVIDER);
        int now = minuteOfToday();
        // The window opens at the current minute, so the pause is due from the first tick on.
        new GeneralHelper(app).setAutoPauseV2(new ArrayList<>(List.of(new AutoPauseItem(today(), time(now), time(now + 2)))));
        startService();
        tick();
        tick();

        // Once linked, the next tick sends the report and the pause, nothing before.
        link("link-secret-1");
        tick();
        // Once linked, one tick sends both the GPS report and the pause.
        waitFor("report and pause", () -> standIn.logLines("PUT").size() >= 2);
        // A short wait lets any extra request arrive before the exact-list assertions.
        Thread.sleep(200);
        assertEquals(List.of("PUT /api/GpsLocatieUurregistratie/-1 200"), standIn.logLines("PUT /api/Gps"));
        assertEquals(List.of("PUT /api/UurregistratieApp/-1 200"), standIn.logLines("PUT /api/Uur"));


        // The stop action arrives as a second start command, with startId 2.
        service.withIntent(new Intent(app, LocationTrackerV2.class).setAction("STOPFOREGROUND_ACTION")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Starts the service with the intent that the app itself gave at its start. */
    private void startService() {
        // The permission is granted before create, so the service's location requests are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This consumes the start intent the app queued when it launched; its action and target
        // are checked before use.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("STARTFOREGROUND_ACTION", intent.getAction());
        assertEquals(new ComponentName(app, LocationTrackerV2.class), intent.getComponent());
        service = Robolectric.buildService(LocationTrackerV2.class, intent).create().startCommand(0, 1);
        assertTrue(StaticVariables.LocationTrackingActive);
    }

    private static void tick() {
        // This runs every main-looper task due within the next 30 simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    /** The minute of the day; near midnight it first waits for the next day, so a test stays within one day. */
    private static int minuteOfToday() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // For example, 23:56 gives minute 1436, and 1436 + 2 = 1438 is still a minute of the same
        // day.
        if (minute < 23 * 60 + 57) // so that minute + 2 stays within the day
            return minute;
        try {
            // At 23:58:20, minute 1438, the wait is (1440 - 1438) * 60000 - 20000 + 2000 = 102000
            // ms, which ends at 00:00:02.
            Thread.sleep((24 * 60 - minute) * 60_000L - now.get(Calendar.SECOND) * 1000L + 2000);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the minute is recomputed from the clock.
            Thread.currentThread().interrupt();
        }
        return minuteOfToday();
    }

    private static Day today() {
        // Calendar counts Sunday as 1 through Saturday as 7; (d + 5) % 7 turns Monday (2) into 0
        // and Sunday (1) into 6, the index used in Day.values().
        return Day.values()[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

    private static TimePickerResult time(int minuteOfDay) {
        // Splits a minute of the day into hour and minute, so 605 gives 10:05.
        return new TimePickerResult(minuteOfDay / 60, minuteOfDay % 60);
    }

    private String clientRegistraties(String clientId) throws IOException {
        // Reads the server's registrations for this client as raw text, which count then searches.
        return standIn.get("/api/UurregistratieApp/" + clientId);
    }

    private static int count(String text, String part) {
        // quote makes the part match literally, and the limit of -1 keeps trailing empties so a
        // match at the very end still counts. For example, "a,x,a" split on "a" gives three
        // pieces, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}

/*
 * Runs as a started foreground service that turns on GPS and network location listeners once, then
 * calls tick every 30 seconds on the main looper until the service is destroyed. Each tick
 * restarts the listeners and stops there if no client secret is stored. Otherwise it sends the
 * most recent location, the battery level and the last activity to the server, then checks today's
 * auto-pause items and sends a pause-all or start-all request at most once per item start and end
 * per day. State is shared through StaticVariables: LocationTrackingActive marks the service
 * running, RefreshAutoPauseListInPauseService makes the next tick reload the pause list, and
 * successful answers set RefreshPersonListRequired.
 */
package be.solbetix.timeapp.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import be.solbetix.timeapp.Application.ForegroundApplication;
import be.solbetix.timeapp.Authentication;
import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.Listeners.CustomerLocationListener;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.AutoPauseItem;
import be.solbetix.timeapp.Models.GpsLocatieUurregistratie.GpsLocatieUurregistratiePutRequest;
import be.solbetix.timeapp.Models.GpsLocatieUurregistratie.GpsLocatieUurregistratiePutResponse;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppPutRequest;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppPutResponse;
import be.solbetix.timeapp.R;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;
import be.solbetix.timeapp.Static.StaticVariables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Foreground service that, on a timer, reports the best location fix to the server and pauses and
 * resumes this client's registrations at the auto-pause times of the day.
 */
public class LocationTrackerV2 extends Service {
    /**
     * Id of the notification channel, created on Android 8 and later before the service's
     * notification is built.
     */
    private static final String CHANNEL_ID = "Solbetix location v2";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Delay between ticks; the first tick also comes only this long after the service starts.
     */
    private static final int TIMER_INTERVAL_MS = 30 * 1000;

    /**
     * Null until the first start command has set the service up, so it also tells onStartCommand
     * whether setup has already run.
     */
    private Handler handler;
    /**
     * The runnable posts itself again after each tick, so ticks are spaced from the end of the
     * previous one; removeCallbacks in onDestroy ends the chain.
     */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, TIMER_INTERVAL_MS);
        }
    };
    private CustomerLocationListener gpsListener;
    private CustomerLocationListener networkListener;
    /**
     * Stays empty until a tick finds RefreshAutoPauseListInPauseService set and loads the list
     * from GeneralHelper.
     */
    private ArrayList<AutoPauseItem> autoPauseItems = new ArrayList<>();
    /**
     * Keys of the pause starts and ends already sent, per day, so each is sent once.
     */
    private final Set<String> autoPauseDone = new HashSet<>();

    /**
     * A stop-action intent ends the service without setup; later start commands skip setup because
     * handler is set. START_STICKY lets the system restart the service with a null intent, which
     * the null check lets through to setup.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ForegroundApplication.STOPFOREGROUND_ACTION.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (handler == null) {
            // Promotes the service to the foreground with its ongoing notification before the
            // listeners and timer start.
            startForeground(NOTIFICATION_ID, buildNotification());
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gpsListener = new CustomerLocationListener(locationManager, LocationManager.GPS_PROVIDER);
            networkListener = new CustomerLocationListener(locationManager, LocationManager.NETWORK_PROVIDER);
            gpsListener.startLocationListener();
            networkListener.startLocationListener();
            // Ticks run on the main looper, so tick and the fields it uses are touched from one
            // thread.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(timer, TIMER_INTERVAL_MS);
            StaticVariables.LocationTrackingActive = true;
        }
        return START_STICKY;
    }

    /**
     * Each step is guarded because a stop intent can destroy the service before setup ever ran,
     * leaving handler and both listeners null.
     */
    @Override
    public void onDestroy() {
        if (handler != null)
            handler.removeCallbacks(timer);
        if (gpsListener != null)
            gpsListener.stopLocationListener();
        if (networkListener != null)
            networkListener.stopLocationListener();
        StaticVariables.LocationTrackingActive = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through start commands.
        return null;
    }

    /**
     * On Android 8 and later the notification needs a channel, made here with low importance;
     * older versions use the builder without a channel.
     */
    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .build();
    }

    private void tick() {
        // The listeners register only once location is allowed, which MainActivity may set later.
        gpsListener.startLocationListener();
        networkListener.startLocationListener();
        GeneralHelper helper = new GeneralHelper(this);
        Authentication authentication = new Authentication(this);
        // Without a client secret neither the location report nor the auto-pause check runs.
        if (!authentication.isClientSecretAvailable())
            return;
        // The location is reported before the auto-pause check in each tick; both send their
        // requests without waiting for an answer.
        reportLocation(helper, authentication);
        checkAutoPause(helper, authentication);
    }

    /**
     * Does nothing when GPS tracking is off or no location has been recorded yet.
     */
    private void reportLocation(GeneralHelper helper, Authentication authentication) {
        Location location = StaticVariables.GetMostRecentLocation();
        if (!StaticVariables.GpsTrackerEnabled || location == null)
            return;
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping a registration.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The scale check avoids a division by zero; level 45 on scale 100 gives 45, level 3 on
        // scale 4 gives 75. If there is no intent, the previous percentage is kept.
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1) > 0)
            StaticVariables.BatteryPercentage = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        Activiteit activiteit = helper.getLastActiviteit();
        GpsLocatieUurregistratiePutRequest request = new GpsLocatieUurregistratiePutRequest(authentication.getClientId(),
                location.getLatitude(), location.getLongitude(), location.getAccuracy(), StaticVariables.BatteryPercentage,
                activiteit == null ? null : activiteit.getSorteermachineID(), helper.getTeeltAutodetect());
        // The activity id goes in the path, and -1 when no last activity is stored.
        MainActivity.getAPIClient(helper).putGpsLocatieUurregistratie(activiteit == null ? -1 : activiteit.getActiviteitID(), request).enqueue(new Callback<GpsLocatieUurregistratiePutResponse>() {
            @Override
            public void onResponse(Call<GpsLocatieUurregistratiePutResponse> call, Response<GpsLocatieUurregistratiePutResponse> response) {
                // Only a successful answer with a body that asks for a refresh sets the flag;
                // other answers change nothing.
                if (response.isSuccessful() && response.body() != null && response.body().isRefreshRequired())
                    StaticVariables.RefreshPersonListRequired = true;
            }

            @Override
            public void onFailure(Call<GpsLocatieUurregistratiePutResponse> call, Throwable t) {
                // A failed report is only logged and is not retried; the next tick sends a newer
                // location.
                LogUtils.debug("Location report failed: " + t.getMessage());
            }
        });
    }

    /**
     * Today's pause of an item starts when the time is within it, and ends once its end is
     * reached after it started; each is sent once a day.
     */
    private void checkAutoPause(GeneralHelper helper, Authentication authentication) {
        // The flag is cleared as the list is reloaded, so each request to refresh causes one
        // reload.
        if (StaticVariables.RefreshAutoPauseListInPauseService) {
            StaticVariables.RefreshAutoPauseListInPauseService = false;
            autoPauseItems = helper.getAutoPauseV2();
        }
        Calendar now = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Saturday as 7; Day counts Monday as 1 and Sunday as 7.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Minutes since midnight, so 12:30 gives 750; item start and end are turned into the same
        // scale below.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Year and day of year make the key differ each day, so the same item can pause and resume
        // again the next day.
        String date = now.get(Calendar.YEAR) + "-" + now.get(Calendar.DAY_OF_YEAR);
        for (AutoPauseItem item : autoPauseItems) {
            if (item.getDay().Value != today)
                continue;
            int start = item.getStart().getHour() * 60 + item.getStart().getMinute();
            int end = item.getEnd().getHour() * 60 + item.getEnd().getMinute();
            // The key takes the item's day and start as their string forms, so two items with the
            // same day and start share one key.
            String key = date + " " + item.getDay() + " " + item.getStart();
            // Set.add returns true only the first time, so the pause goes once per key. For a
            // pause from 12:00 to 12:30 (720 to 750), a tick at 730 sends PAUZE_ALL and the first
            // tick at 750 or later sends START_ALL. The end is sent only if the start was sent
            // that day, and an item whose end is not after its start never pauses. The key is
            // stored before the answer arrives, so a failed request is not sent again.
            if (minute >= start && minute < end && autoPauseDone.add(key + " start"))
                putEveryone(helper, authentication, UurregistratieAppPutType.PAUZE_ALL);
            else if (minute >= end && autoPauseDone.contains(key + " start") && autoPauseDone.add(key + " end"))
                putEveryone(helper, authentication, UurregistratieAppPutType.START_ALL);
        }
    }

    /**
     * Sends one request for all registrations of this client, with the last activity id or -1 when
     * none is stored.
     */
    private void putEveryone(GeneralHelper helper, Authentication authentication, final UurregistratieAppPutType type) {
        Activiteit activiteit = helper.getLastActiviteit();
        UurregistratieAppPutRequest request = new UurregistratieAppPutRequest(authentication.getClientId(),
                activiteit == null ? -1 : activiteit.getActiviteitID(), type, helper.getTeeltAutodetect());
        MainActivity.getAPIClient(helper).putUurregistratie("-1", request).enqueue(new Callback<UurregistratieAppPutResponse>() {
            @Override
            public void onResponse(Call<UurregistratieAppPutResponse> call, Response<UurregistratieAppPutResponse> response) {
                // A status code of 0 or higher counts as success; only then are the URL for this
                // type triggered and a person list refresh requested.
                if (response.isSuccessful() && response.body() != null && response.body().getStatusCode() >= 0) {
                    new UrlTrigger(LocationTrackerV2.this).TriggerUrl(type);
                    StaticVariables.RefreshPersonListRequired = true;
                }
            }

            @Override
            public void onFailure(Call<UurregistratieAppPutResponse> call, Throwable t) {
                // A failure is only logged, and since checkAutoPause has already stored the key,
                // the same pause start or end is not sent again that day.
                LogUtils.debug("Auto-pause request failed: " + t.getMessage());
            }
        });
    }
}

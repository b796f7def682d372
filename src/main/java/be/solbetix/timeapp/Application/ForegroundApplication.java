/*
 * Starts the location tracker service when the process starts and stops it on termination.
 * onCreate first deletes three notification channels by id on Android O and later. It then builds
 * one intent for LocationTrackerV2 and starts the service, in the foreground on O and later.
 * onTerminate reuses that same intent, switched to the stop action, to stop the service.
 */
package be.solbetix.timeapp.Application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import be.solbetix.timeapp.Services.LocationTrackerV2;
import be.solbetix.timeapp.Static.LogUtils;

public class ForegroundApplication extends Application {

    private Intent serviceIntent;
    public static final String STOPFOREGROUND_ACTION = "STOPFOREGROUND_ACTION";
    private static final String STARTFOREGROUND_ACTION = "STARTFOREGROUND_ACTION";

    @Override
    public void onCreate() {
        LogUtils.debug("--------------------------------------------------------------------------------------------------------------------------");
        LogUtils.debug("OnCreate - Application");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel removal is best-effort: any exception is logged and startup continues, so
            // the tracker service still starts.
            try{
                LogUtils.debug("Cleaning old notification channels");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.deleteNotificationChannel("Solbetix timer location");
                notificationManager.deleteNotificationChannel("Solbetix Timer");
                notificationManager.deleteNotificationChannel("Solbetix timer wake");
            }catch (Exception e){
                LogUtils.debug("Failed to delete channels: " +e.getMessage());
            }
        }

        // The intent is kept in a field because onTerminate needs it again to stop the same
        // service.
        serviceIntent = new Intent(this, LocationTrackerV2.class);
        serviceIntent.setAction(STARTFOREGROUND_ACTION);

        // On O and later a background app may not use startService, so startForegroundService is
        // used there, and the service has to promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.debug("Starting location tracker service foreground (>= O)");
            startForegroundService(serviceIntent);
        } else {
            LogUtils.debug("Starting location tracker service");
            startService(serviceIntent);
        }

        super.onCreate();
    }

    @Override
    public void onTerminate() {
        LogUtils.debug("Application terminated - Stopping service");
        // serviceIntent is only set in onCreate, so this check covers termination before it was
        // assigned.
        if(serviceIntent != null) {
            // The action is changed to the stop value before stopService, so the service sees the
            // stop action rather than the start action.
            serviceIntent.setAction(STOPFOREGROUND_ACTION);
            stopService(serviceIntent);
        }
        super.onTerminate();
    }
}

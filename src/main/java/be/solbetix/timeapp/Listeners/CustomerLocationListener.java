package be.solbetix.timeapp.Listeners;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import be.solbetix.timeapp.Static.LogUtils;
import be.solbetix.timeapp.Static.StaticVariables;

/**
 * Location listener for a single provider (gps or network). Each received location is kept
 * locally and stored as the most recent location of its provider in StaticVariables.
 */
public class CustomerLocationListener implements LocationListener
{
    /**
     * Minimum time between updates in milliseconds, so 30000 is 30 seconds.
     */
    private static final int GPS_TIME_INTERVAL = 30000;
    /**
     * Zero metres, so updates are limited by time only, not by distance moved.
     */
    private static final int GPS_DISTANCE = 0 ;

    private LocationManager locationManager;
    private String provider ;
    /**
     * Keeps this listener from registering twice with the LocationManager. stopLocationListener
     * resets it.
     */
    private boolean listerenConfigured = false;
    private Location location = null;

    public CustomerLocationListener(LocationManager locationManager, String provider)
    {
        this.locationManager = locationManager;
        this.provider = provider ;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        LogUtils.debug("Location - "+ provider +" : " + location.getLatitude()+ ", "+location.getLongitude() +" ," +location.getAccuracy());
        this.location = location ;
        // Other providers, such as passive, only update the local field and leave StaticVariables
        // unchanged.
        if(provider.equals(LocationManager.GPS_PROVIDER)){
            StaticVariables.MostRecentGpsLocation = location ;
        }
        else if(provider.equals(LocationManager.NETWORK_PROVIDER)){
            StaticVariables.MostRecentNetworkLocation = location ;
        }
    }

    /**
     * Requests location updates for the provider when location is allowed and the provider is
     * enabled. The updates are only requested once until the listener is stopped. The last known
     * location of the provider is logged.
     */
    public void startLocationListener()
    {
        // When location is not allowed or the provider is off, nothing is registered and the flag
        // stays false, so a later call can still register.
        if(StaticVariables.LocationAllowed && locationManager.isProviderEnabled(provider)){
            if(!listerenConfigured) {
                LogUtils.debug("Configuring listener for " + provider);
                locationManager.requestLocationUpdates(provider, GPS_TIME_INTERVAL, GPS_DISTANCE, this);
                listerenConfigured = true;
            }
            // The last known location is only logged, not stored. getLastLocation stays null until
            // a real update arrives.
            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);

            if(lastKnownLocation !=null){
                LogUtils.debug("LAST KNWON Location - "+ provider +" : " + lastKnownLocation.getLatitude()+ ", "+lastKnownLocation.getLongitude() +" ," +lastKnownLocation.getAccuracy());
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Stops the location updates so the listener can be configured again.
     */
    public void stopLocationListener()
    {
        if (locationManager != null) {
            //noinspection deprecation
            locationManager.removeUpdates(this);
        }
        // Reset even when locationManager is null, so the next start registers again.
        listerenConfigured = false;
    }

    /**
     * Will return the last received location and clear it
     * @return location, or null when none was received since the last call
     */
    public Location getLastLocation()
    {
        // Read and clear: a second call without a new update returns null, so callers see each fix
        // only once.
        Location l = location ;
        location = null ;
        return l ;
    }
}

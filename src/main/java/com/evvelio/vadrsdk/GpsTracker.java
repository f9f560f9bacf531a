package com.evvelio.vadrsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Reads the last known fix from the GPS or the network provider, when one of them is enabled and
 * the location permission is granted, and listens for newer fixes until stopUsingGPS.
 */
public class GpsTracker implements LocationListener {

    /**
     * 1000 * 60 = 60000 ms, one minute; an update also needs a 10 m move.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private LocationManager locationManager;
    private Location location;

    public GpsTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the service or the permission nothing is registered, the fix stays null and the
        // getters return 0.0.
        if (locationManager == null
                || context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            // GPS comes first, so its last fix wins; the network fix is used only when GPS has
            // none. Every enabled provider gets a listener.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException e) {
            Log.w("AdSdk location", e);
        }
    }

    /**
     * True once a fix is known.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0.0 also stands for no fix; check canGetLocation to tell it from a real zero.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * The manager keeps this listener until this is called.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    // Required before API 30, where LocationListener has no default bodies; nothing to do for them.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

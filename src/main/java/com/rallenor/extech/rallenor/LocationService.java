/*
 * Bound service that records the latest GPS latitude and longitude for clients in this process. A
 * client binds, takes the service from LocationServiceBinder.getService, calls
 * startUpdatingLocation, reads getLat and getLng, and calls stopUpdatingLocation when done.
 * onCreate has to run first, since it obtains the LocationManager that both start and stop use.
 */
package com.rallenor.extech.rallenor;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Keeps the latest GPS fix for the tag screens, which start and bind it. Without the location
 * permission it keeps no fix.
 */
public class LocationService extends Service implements LocationListener {
    private final IBinder binder = new LocationServiceBinder();
    private LocationManager locationManager;
    /**
     * Both stay 0.0 until onLocationChanged first runs, and they stay 0.0 when the location
     * permission is missing.
     */
    private double lat;
    private double lng;

    public class LocationServiceBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startUpdatingLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Seeds the coordinates from the last known GPS location, when there is one, so the
        // getters have a value before the first live update arrives.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
        // Zero minimum time and zero minimum distance ask for every GPS update, and each one
        // overwrites lat and lng through onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public void stopUpdatingLocation() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

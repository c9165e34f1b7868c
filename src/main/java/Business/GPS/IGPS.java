/*
 * Callback contract for GPS updates: GPSManager.setDelegate registers an implementation with the
 * LocationManager, which then calls these methods as fixes arrive and as the provider is switched
 * on or off.
 */
package Business.GPS;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Receives the location updates that GPSManager registers for.
 */
public interface IGPS extends LocationListener {
    void onLocationChanged(Location location);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}

/*
 * Picks an enabled location provider once, in the constructor, registers itself for every update
 * from it and copies each fix into public fields. Readers poll location, latitude and longitude.
 * Until a first fix arrives these hold null and 0.0, and they keep those values for good when
 * neither provider was enabled.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Asks for location updates from an enabled provider, GPS first, else the network, and keeps the
 * last known fix, updated by each new one.
 */
public final class LocationTracker implements LocationListener {
    public final Context context;
    public final LocationManager locationManager;
    /* True when updates were requested from an enabled provider */
    public boolean locationRequested;
    public Location location;
    public double latitude;
    public double longitude;

    /**
     * The lint check is silenced and no permission test happens here, so the caller must already
     * hold location permission before constructing.
     */
    @SuppressLint("MissingPermission")
    public LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider != null) {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
            // produces.
            locationManager.requestLocationUpdates(provider, 0, 0f, this);
            locationRequested = true;
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            // Passing the cached fix through onLocationChanged fills the fields at once, the same
            // way a live update would.
            if (lastKnown != null) {
                onLocationChanged(lastKnown);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The argument is dereferenced below, so a null location throws.
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}

// Stands in for play-services-location's FusedLocationProviderClient (device location): hands on to android.location.LocationManager's GPS and network providers.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    public FusedLocationProviderClient(Activity activity) {
        this((Context) activity);
    }

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each fix from the GPS or network provider reaches callback.onLocationResult on the looper
     * (the calling thread's when null); when the last provider turns off or the first turns on,
     * onLocationAvailability tells the change.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final boolean[] available = {anyProviderEnabled(locationManager)};
        List<LocationListener> registered = new ArrayList<>();
        Looper target = looper != null ? looper : Looper.myLooper();
        for (String provider : PROVIDERS) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    availabilityMayHaveChanged();
                }

                @Override
                public void onProviderDisabled(String provider) {
                    availabilityMayHaveChanged();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                private void availabilityMayHaveChanged() {
                    if (available[0] != anyProviderEnabled(locationManager)) {
                        available[0] = !available[0];
                        callback.onLocationAvailability(new LocationAvailability(available[0]));
                    }
                }
            };
            // The LocationRequest is ignored here: each provider reports every fix at once (0 ms,
            // 0 m) and hands on raw provider fixes, whereas the real client fuses sources and
            // honours the request's priority and interval.
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, target);
            registered.add(listener);
        }
        listeners.put(callback, registered);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }

    static boolean anyProviderEnabled(LocationManager locationManager) {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }
}

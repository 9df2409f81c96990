package info.band.app;

import android.Manifest;

/**
 * Request code 8 must stay the same in checkLocationPermission and handlePermissionResult.
 */
final class LocationPermissions {
    static void checkLocationPermission(StartupFragment2 fragment) {
        if (c.a.a_2.a(fragment.o(), LOCATION_PERMISSIONS)) {
            fragment.requestLocationUpdates();
        } else {
            fragment.a(LOCATION_PERMISSIONS, 8);
        }
    }

    static void handlePermissionResult(StartupFragment2 fragment, int requestCode,
                                       int[] grantResults) {
        if (requestCode == 8) {
            if (c.a.a_2.a(grantResults)) {
                // Permission has been granted
                fragment.requestLocationUpdates();
            } else {
                // Permission request was denied
                if (!c.a.a_2.a(fragment, LOCATION_PERMISSIONS)) {
                    fragment.onNeverAskAgain();
                } else {
                    fragment.onPermissionDenied();
                }
            }
        }
    }

    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}

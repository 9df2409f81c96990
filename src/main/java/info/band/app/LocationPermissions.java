/*
 * Decides whether the startup fragment can go straight to location updates or must first ask for
 * the fine and coarse location permissions, and sends the user's answer back to it.
 * checkLocationPermission asks with request code 8, and handlePermissionResult acts only on that
 * same code, so the two must stay in step.
 */
package info.band.app;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class LocationPermissions {
    static void checkLocationPermission(StartupFragment2 fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), LOCATION_PERMISSIONS)) {
            fragment.requestLocationUpdates();
        } else {
            fragment.requestPermissions(LOCATION_PERMISSIONS, 8);
        }
    }

    static void handlePermissionResult(StartupFragment2 fragment, int requestCode,
                                       int[] grantResults) {
        if (requestCode == 8) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Permission has been granted
                fragment.requestLocationUpdates();
            } else {
                // Permission request was denied
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, LOCATION_PERMISSIONS)) {
                    // No rationale after a denial counts as never-ask-again. Both that and
                    // onPermissionDenied make the fragment register the device without a location.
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

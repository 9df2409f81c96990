/*
 * Checks the fine and coarse location permissions for MainActivity. If both are held it starts
 * location updates at once; otherwise it asks the system with request code 1. The activity must
 * pass its permission results to onLocationPermissionResult. That method starts updates when every
 * permission is granted, and otherwise calls the activity's never-ask-again or denied handler.
 */
package info.band.app;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainPermissionHelper {

    private static final String[] LOCATION_PERMISSIONS = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    static void requestLocationPermissions(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, LOCATION_PERMISSIONS)) {
            activity.startLocationUpdates();
        } else {
            // Location 정보에 대한 permission이 없기 때문에 권한 요청을 한다.
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS,
                    1);
        }
    }

    static void onLocationPermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // 필요한 권한 요청이 허가됨
                activity.startLocationUpdates();
            } else {
                // 필요한 권한 요청이 거부됨
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, LOCATION_PERMISSIONS)) {
                    activity.onNeverAskAgain();
                } else {
                    activity.onPermissionDenied();
                }
            }
        }
    }
}

/*
 * Checks the location permission pair for RegistFragment. If both are held it starts location
 * updates directly; otherwise it requests them through the fragment with code 5.
 * onPermissionResult acts only on code 5. It restarts updates on a full grant, and otherwise tells
 * a blocked prompt apart from an ordinary denial by whether a rationale may still be shown.
 */
package info.band.app;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class RegistPermissionHelper {

    private static final String[] LOCATION_PERMISSIONS = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    static void requestLocationPermissions(RegistFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), LOCATION_PERMISSIONS)) {
            // Location 정보에 대한 permission이 있는 경우
            fragment.startLocationUpdates();
        } else {
            // Location 정보에 대한 permission이 없기 때문에 권한 요청을 한다.
            fragment.requestPermissions(LOCATION_PERMISSIONS,
                    5);
        }
    }

    static void onPermissionResult(RegistFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 5) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // 필요한 권한 요청이 허가됨
                fragment.startLocationUpdates();
            } else {
                // 필요한 권한 요청이 거부됨
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, LOCATION_PERMISSIONS)) {
                    fragment.onLocationNeverAskAgain();
                } else {
                    fragment.onLocationPermissionDenied();
                }
            }
        }
    }
}

/*
 * Puts location and storage access for MyProfileEditFragment behind runtime permission checks.
 * Each request method calls the fragment's success handler directly when both permissions of its
 * pair are held. Otherwise it asks through the fragment, with code 2 for location and 3 for
 * storage. onPermissionResult receives the fragment's results and routes them by those codes to
 * the matching group's granted, never-ask-again or denied handler.
 */
package info.band.app;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class MyProfilePermissionHelper {

    private static final String[] LOCATION_PERMISSIONS = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static final String[] STORAGE_PERMISSIONS = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestLocationPermissions(MyProfileEditFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), LOCATION_PERMISSIONS)) {
            // Location 정보에 대한 permission이 있는 경우
            fragment.startLocationUpdates();
        } else {
            // Location 정보에 대한 permission이 없기 때문에 권한 요청을 한다.
            fragment.requestPermissions(LOCATION_PERMISSIONS,
                    2);
        }
    }

    static void requestStoragePermissions(MyProfileEditFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS)) {
            fragment.onStoragePermissionGranted();
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS,
                    3);
        }
    }

    static void onPermissionResult(MyProfileEditFragment fragment, int requestCode, int[] grantResults) {
        // Any code other than 2 or 3 matches no case and is ignored, so results from other
        // requests are left alone.
        switch (requestCode) {
            case 2:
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
                break;
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // 필요한 권한 요청이 허가됨
                    fragment.onStoragePermissionGranted();
                } else {
                    // 필요한 권한 요청이 거부됨
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, STORAGE_PERMISSIONS)) {
                        fragment.onStorageNeverAskAgain();
                    } else {
                        fragment.onStoragePermissionDenied();
                    }
                }
                break;
        }
    }
}

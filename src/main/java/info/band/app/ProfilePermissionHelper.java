/*
 * Opens ProfileFragment's file picker only once both storage permissions are held, and requests
 * them with code 4 when they are missing. The fragment must pass its results to
 * onPermissionResult, which opens the picker on a full grant and otherwise calls the
 * never-ask-again or denied handler.
 */
package info.band.app;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class ProfilePermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermissions(ProfileFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS)) {
            fragment.openFilePicker();
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS,
                    4);
        }
    }

    static void onPermissionResult(ProfileFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 4) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // 필요한 권한 요청이 허가됨
                fragment.openFilePicker();
            } else {
                // 필요한 권한 요청이 거부됨
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, STORAGE_PERMISSIONS)) {
                    fragment.onNeverAskAgain();
                } else {
                    fragment.onPermissionDenied();
                }
            }
        }
    }
}

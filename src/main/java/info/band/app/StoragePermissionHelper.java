/*
 * Gates the chat screen's attachment picker behind external storage read and write permission.
 * requestStoragePermission opens the picker at once when both are held, otherwise requests them
 * with code 0; the result must then reach handlePermissionResult, which picks the attachment when
 * they were granted, else calls showPermissionDenied when a rationale applies and
 * showNeverAskAgain when it does not.
 */
package info.band.app;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStoragePermission(ChatFragment chatFragment) {
        boolean hasStoragePermission = PermissionUtils.hasSelfPermissions(
                chatFragment.getActivity(), storagePermissions);
        if (hasStoragePermission) {
            chatFragment.pickAttachment();
        } else {
            chatFragment.requestPermissions(storagePermissions, 0);
        }
    }

    static void handlePermissionResult(ChatFragment chatFragment, int requestCode, int[] grantResults) {
        // Ignores any request code other than the 0 used by requestStoragePermission.
        if (requestCode != 0) {
            return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
            chatFragment.pickAttachment();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(chatFragment, storagePermissions)) {
            chatFragment.showPermissionDenied();
        } else {
            chatFragment.showNeverAskAgain();
        }
    }
}

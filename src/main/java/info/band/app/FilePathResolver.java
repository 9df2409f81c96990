/*
 * Resolves a picked Uri to a file system path according to its kind: a document Uri is mapped
 * through its document id for external storage or the media provider, a content Uri is queried for
 * its data column, and a file Uri gives its own path. getDataColumn runs the one provider query
 * that both content paths share and closes its cursor in a finally block.
 */
package info.band.app;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a Uri picked with ACTION_OPEN_DOCUMENT (or a plain content or file Uri) into the path of
 * the file behind it. Returns null when no path can be found.
 */
public class FilePathResolver {

    public static String getPath(Context context, Uri uri) {
        // Document ids have the form type:rest. For example, primary:DCIM/a.jpg on external
        // storage becomes the storage root plus /DCIM/a.jpg, and image:42 from the media provider
        // becomes a lookup of row 42 in the image table.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] split = documentId.split(":");

            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped; any other volume falls through to the null
                // below.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Only image and video ids are resolved; any other media type returns null.
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) return null;
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] {split[1]});
            }
            // Document Uris from any other authority return null.
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri is queried directly, with no selection.
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the DATA column is requested; getColumnIndexOrThrow throws if the provider does not
        // supply it, and an empty result returns null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            // The finally block closes the cursor on every path, including the early return with
            // the path.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}

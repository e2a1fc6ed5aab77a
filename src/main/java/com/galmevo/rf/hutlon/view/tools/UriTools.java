/*
 * Turns a picked content or file Uri into a filesystem path string. getPath returns the path of a
 * file uri as it is. It splits document ids of the external storage, downloads and media
 * providers, and otherwise queries a plain content uri. Each lookup goes through queryData, which
 * reads the DATA column of the first row and always closes its cursor.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of a picked picture's uri: file uris, media content uris and the document uris that
 * pickers give since Android 4.4.
 */
public class UriTools {

	/**
	 * Returns null when the uri has no file behind it.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:rest, such as primary:DCIM/a.jpg or image:42;
			// split[0] is the volume or media type and split[1] the relative path or row id.
			String[] split = docId.split(":");
			// For primary:DCIM/a.jpg this gives the external storage directory plus /DCIM/a.jpg;
			// for ABCD-1234:x.jpg it gives /storage/ABCD-1234/x.jpg; an id without a colon gives
			// null.
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// A removable volume is mounted under /storage by its id.
				return split.length > 1 ? ("primary".equalsIgnoreCase(split[0])
						? Environment.getExternalStorageDirectory().getPath() : "/storage/" + split[0]) + "/" + split[1] : null;
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				try {
					// The whole download id must be numeric; otherwise parseLong throws and null
					// is returned.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return queryData(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// Images is the default table, so any type other than video or audio is looked up
				// among images.
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The row id from the document id is bound to _id, so at most that one row
				// matches.
				return queryData(context, contentUri, "_id=?", new String[]{split[1]});
			}
			// Other authorities, and media ids without a colon, have no path.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryData(context, uri, null, null);
		}
		return null;
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// Only the DATA column is asked for; selection and args are null when the whole uri is
			// one row.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
					selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			// Any failure, such as a provider that refuses the query or lacks the column
			// (getColumnIndexOrThrow), gives null instead of an exception.
			return null;
		} finally {
			// Runs on every exit, including the early returns, so the cursor is never left open.
			if (cursor != null) {
				cursor.close();
			}
		}
		// No cursor or no rows.
		return null;
	}
}

package com.belronor.android.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;

/**
 * Media helpers: the MIME type of a media URI.
 */
public class WSIAppMediaUtils {

    /**
     * The MIME type of the URI: the content resolver's for content URIs, else the one of its file
     * extension; null when unknown.
     */
    public static String getMimeTypeFromUri(Context context, Uri uri) {
        // The provider of a content URI is asked for its type, and it may answer null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String path = uri.getLastPathSegment();
        if (path == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // The map knows lower-case extensions only. An empty extension finds nothing and falls
        // back to the guess from the name.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(path);
    }
}

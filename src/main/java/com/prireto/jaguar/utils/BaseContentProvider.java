package com.prireto.jaguar.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * A provider that only hands data out: it has no MIME types and takes no inserts or updates.
 */
public abstract class BaseContentProvider extends ContentProvider {

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

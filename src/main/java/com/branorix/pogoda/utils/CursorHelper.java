package com.branorix.pogoda.utils;

import android.database.Cursor;

/**
 * Wraps the cursor a model object is read from (see Period(Cursor)).
 */
public class CursorHelper {

    private final Cursor mCursor;

    public CursorHelper(Cursor cursor) {
        mCursor = cursor;
    }

}

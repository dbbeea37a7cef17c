/*
 * Content URI of the periods table; BaseColumns supplies the _id column name.
 */
package com.branorix.pogoda.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PeriodsContract implements BaseColumns{
    
    public static final Uri URI = Uri.parse("content://com.branorix.pogoda.db/periods");
}

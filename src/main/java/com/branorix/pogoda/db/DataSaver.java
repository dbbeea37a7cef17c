/*
 * Writes weather places and forecast periods through the content resolver into the provider's
 * places and periods tables. There are two styles. savePeriods and savePlaces issue one insert per
 * row, and savePeriods clears the periods table first. replacePeriods and replaceCities build a
 * single batch that deletes the whole table and then inserts the new rows. One Period can expand
 * into several rows.
 */
package com.branorix.pogoda.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;

import java.util.ArrayList;
import java.util.List;

public class DataSaver {

    
    private final ContentResolver resolver;

    public DataSaver(Context context) {
        resolver = context.getContentResolver();
    }


    public void savePeriods(List<Period> periods){
        // An empty list leaves the stored periods untouched instead of clearing them.
        if(periods.size() != 0) {
            deleteOldPeriods();
            for (Period period : periods) {
                saveCurrentPeriod(period);
            }
        }
    }
    
    public void deletePlaces() {
        deleteAll(WeatherContentProvider.URI_PLACES);
    }

    /**
     * Appends without deleting existing rows; call deletePlaces first to replace the list.
     */
    public void savePlaces(List<Place> places) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Place place : places) {
            values.add(place.prepareContentValues()); 
        }
        save(values, WeatherContentProvider.URI_PLACES);
    }

    private void saveCurrentPeriod(Period period) {
        save(period.prepareListOfContentValues(), WeatherContentProvider.URI_PERIODS);
    }
    
    private void deleteOldPeriods() {
        deleteAll(WeatherContentProvider.URI_PERIODS);
    }
    
    private void deleteAll(Uri table) {
        // Null selection and arguments match every row of the table.
        resolver.delete(table, null, null);
    }

    private void save(List<ContentValues> values, Uri contentUri) {
        for (ContentValues value : values)
            resolver.insert(contentUri, value);
    }

    public void replacePeriods(List<Period> periods) {
        // 100 is only an initial capacity; the list grows as operations are added.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(100);
        // The delete is the first operation in the batch, so the inserts after it are not removed;
        // with an empty list the table simply ends up empty.
        ContentProviderOperation del = ContentProviderOperation.newDelete(WeatherContentProvider.URI_PERIODS).build();
        operations.add(del);
        for (Period p : periods) {
            for (ContentValues v : p.prepareListOfContentValues()) {
                ContentProviderOperation ins =
                    ContentProviderOperation.newInsert(WeatherContentProvider.URI_PERIODS).withValues(v).build();
                operations.add(ins);
            }
        }

        try {
            // Batches are addressed by authority; this string matches the authority of the content
            // URIs in PeriodsContract.
            resolver.applyBatch("com.branorix.pogoda.db", operations);
        } catch (OperationApplicationException e) {
            // Checked batch failures are rethrown unchecked, so callers are not forced to handle
            // them.
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void replaceCities(List<Place> places) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(100);
        ContentProviderOperation del = ContentProviderOperation.newDelete(WeatherContentProvider.URI_PLACES).build();
        operations.add(del);
        for (Place p : places) {

            ContentValues v = p.prepareContentValues();
            ContentProviderOperation ins =
                ContentProviderOperation.newInsert(WeatherContentProvider.URI_PLACES).withValues(v).build();
            operations.add(ins);
        }

        try {
            resolver.applyBatch("com.branorix.pogoda.db", operations);
            // Observers of the places list and of both favourites views are told to reload;
            // replacePeriods sends no such notification.
            resolver.notifyChange(WeatherContentProvider.URI_PLACES, null);
            resolver.notifyChange(WeatherContentProvider.URI_FAVORITES, null);
            resolver.notifyChange(WeatherContentProvider.URI_FAVORITES_AND_CURRENT_LOCATION, null);
        } catch (OperationApplicationException e) {
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

}

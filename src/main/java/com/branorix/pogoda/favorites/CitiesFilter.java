/*
 * Runs the city search for the cities adapter: every time the adapter filters, runQuery turns the
 * typed text into a prefix match on the places provider's city column. Results are sorted by city
 * with localized collation. The text is first recased word by word by prepareConstraint, then
 * quote-escaped and put into the selection string.
 */
package com.branorix.pogoda.favorites;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.branorix.pogoda.db.WeatherContentProvider;

public class CitiesFilter implements FilterQueryProvider {

    private static final String TAG = CitiesFilter.class.getSimpleName();
    private Context mContext;
    
    public CitiesFilter(Context context) {
        mContext = context;
    }
    
    @Override
    public Cursor runQuery(CharSequence constraint) {
        ContentResolver cr = mContext.getContentResolver();
        // quotes are doubled so the typed text stays inside the SQL string literal
        String where = String.format("%s LIKE '%s%%'", "city",
                prepareConstraint(constraint.toString()).replace("'", "''"));
        // A null projection asks the provider for its default columns, which must include _id and
        // city for the adapter and the click handler.
        Cursor c = cr.query(WeatherContentProvider.URI_PLACES, null, where, null, "city COLLATE LOCALIZED ASC");

        // this cursor will be managed by the adapter (not by the client)
        return c;
    }

    /**
     * Capitalizes the first character and every character after a space, and lower-cases the rest.
     * For example, "nEW york" becomes "New York": N is first, e follows N, y follows a space. The
     * length never changes.
     */
    private String prepareConstraint(String prefix) {
        StringBuilder str = new StringBuilder();
        
        for (int i = 0; i < prefix.length(); ++i) {
            if ((i != 0) && (prefix.charAt(i - 1) != ' '))
                str.append(Character.toLowerCase(prefix.charAt(i)));
            else
                str.append(Character.toUpperCase(prefix.charAt(i)));
        }
            
        return str.toString();
    }
}

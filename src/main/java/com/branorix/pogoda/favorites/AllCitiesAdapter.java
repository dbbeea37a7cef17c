/*
 * Lists cities by the cursor's "city" column, one place_list_item row per city with its icon
 * hidden. newView inflates a row, caches its label and icon in a ViewHolder tag and fills it.
 * bindView reads that tag back to refill recycled rows. An optional typeface reaches every label
 * through setTypeface, which asks the list to redraw. changeCursor receives the filter's results
 * and remembers the cursor it got, so that only cursors from the filter are closed.
 */
package com.branorix.pogoda.favorites;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.privozo.pogoda.R;

public class AllCitiesAdapter extends CursorAdapter {

    private static final String TAG = AllCitiesAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Typeface mTypeface;
    /**
     * Last cursor handed over through changeCursor, which is a filter result. It is compared by
     * identity to decide whether the cursor being replaced is closed.
     */
    private Cursor mFilterCursor;
    
    public AllCitiesAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mTypeface = null;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // data population
        
        ViewHolder vh = (ViewHolder) view.getTag();
        // The column index is looked up on every bind, so any cursor given to this adapter must
        // have a "city" column.
        String city = cursor.getString(cursor.getColumnIndex("city"));
        vh.label.setText(city);
        if (mTypeface != null)
            vh.label.setTypeface(mTypeface);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {     
        View view = mInflater.inflate(R.layout.place_list_item, parent, false);
        
        TextView label = (TextView) view.findViewById(R.id.label);
        // bindView sets the typeface again, so a later setTypeface reaches rows already made.
        if (mTypeface != null)
            label.setTypeface(mTypeface);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        
        // cache
        view.setTag(new ViewHolder(label, icon));
        
        // data population
        String city = cursor.getString(cursor.getColumnIndex("city"));
        label.setText(city);
        
        // The icon is hidden in every row of this list, so only the label shows.
        icon.setVisibility(View.GONE);
        
        return view;
    }

    /**
     * Takes the filter's results. Only a cursor that came this way is closed when replaced; the
     * loader's cursor, handed over with swapCursor, stays open for its loader.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        // Example: the loader's cursor L is shown and a filter result F arrives; L comes back from
        // swapCursor but stays open, and F is remembered. When a later result F2 arrives, F is the
        // one returned, so it is closed.
        if (old != null && old == mFilterCursor)
            old.close();
        mFilterCursor = cursor;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
        // Redraws the rows on screen, and bindView then applies the new typeface to them.
        notifyDataSetChanged();
    }
    
    private static class ViewHolder {
        TextView label;
        ImageView icon;
        
        public ViewHolder(TextView l, ImageView i) {
            label = l;
            icon = i;
        }
    }
}

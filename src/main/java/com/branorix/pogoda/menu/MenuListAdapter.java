package com.branorix.pogoda.menu;

import android.content.Context;
import android.widget.ArrayAdapter;

import pl.privozo.pogoda.R;

/**
 * Rows of the sliding menu. MainActivity matches a clicked row by its label, so the items are
 * exactly these strings.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

    public MenuListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, new String[] {
                context.getString(R.string.weather),
                context.getString(R.string.tutorial),
                context.getString(R.string.settings),
                context.getString(R.string.about),
                context.getString(R.string.other_apps)
        });
    }
}

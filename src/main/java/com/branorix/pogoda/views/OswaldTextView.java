/*
 * TextView that, on construction, sets the typeface FontLoader returns for index 2, replacing any
 * typeface set from XML.
 */
package com.branorix.pogoda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.branorix.pogoda.utils.FontLoader;

public class OswaldTextView extends TextView {

    public OswaldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(FontLoader.getTypeface(getContext(), 2));
    }
}

/*
 * Feeds the long-term forecast list with one row per Period. Each row shows the day name, the
 * date, the status, the maximum temperature with a status icon, a background chosen from
 * temperature and precipitation, and a pageable details strip. Row state that must survive view
 * recycling, namely whether the row is expanded and which details page is shown, is kept in arrays
 * indexed by position and restored in getView. Expand, collapse and page changes are forwarded to
 * MessageBus.
 */
package com.branorix.pogoda.longtermweather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.utils.DateProvider;
import com.branorix.pogoda.utils.FontLoader;
import com.branorix.pogoda.utils.Format;
import com.branorix.pogoda.utils.ResProvider;
import com.branorix.pogoda.views.SnappingScrollview;
import com.branorix.pogoda.weather.WeatherDetailAdapter;
import com.branorix.pogoda.weather.WeatherDetailAdapterFactory;

import java.text.SimpleDateFormat;
import java.util.List;

import pl.privozo.pogoda.R;

public class LongTermWeatherAdapter extends BaseAdapter implements SnappingScrollview.OnPageChangeListener {

    private static final String TAG = LongTermWeatherAdapter.class.getName();

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Period> mPeriods;

    private Format mFormat;
    private SimpleDateFormat mDayDateFormat;
    
    private DateProvider mDateProvider;
    
    /**
     * Both arrays are indexed by position and sized once from the period list in the constructor,
     * so the list must keep that length while this adapter uses it.
     */
    private boolean[] mOpened;
    private int[] mDetailViewPageNumber;

    public LongTermWeatherAdapter(Context context, List<Period> periods) {
        mPeriods = periods;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFormat = new Format(context);
        mDayDateFormat = new SimpleDateFormat("dd.MM");
        mDateProvider = new DateProvider();

        mOpened = new boolean[mPeriods.size()];
        mDetailViewPageNumber = new int[mPeriods.size()];
    }

    @Override
    public int getCount() {
        return mPeriods.size();
    }

    @Override
    public Object getItem(int i) {
        return mPeriods.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view = convertView;
        // Setup that does not depend on the period runs once per inflated row. A recycled view
        // reuses the ViewHolder stored in its tag instead.
        if (view == null) {
            view = mInflater.inflate(R.layout.long_term_weather_item, null);
            TextView dayName = (TextView) view.findViewById(R.id.long_term_item_day);
            dayName.setTypeface(FontLoader.getTypeface(mContext, 1));
            TextView dayDate = (TextView) view.findViewById(R.id.long_term_item_day_date);
            dayDate.setTypeface(FontLoader.getTypeface(mContext, 1));
            TextView temperature = (TextView) view.findViewById(R.id.long_term_item_temperature);
            temperature.setTypeface(FontLoader.getTypeface(mContext, 2));
            TextView status = (TextView) view.findViewById(R.id.long_term_item_status);
            status.setTypeface(FontLoader.getTypeface(mContext, 3));

            SnappingScrollview details = (SnappingScrollview) view.findViewById(R.id.long_term_item_details);
            // Each row gets its own detail adapter, which getView later casts back to
            // WeatherDetailAdapter to pass in the period.
            details.setAdapter(WeatherDetailAdapterFactory.createLongTermWeatherDetailAdapter(mContext));

            LinearLayout mainInfoContainer = (LinearLayout) view.findViewById(R.id.long_term_item_main_layout);

            ExpandButton expandIndicator = (ExpandButton) view.findViewById(R.id.expand_indicator);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.dayName = dayName;
            viewHolder.dayDate = dayDate;
            viewHolder.mainInfoContainer = mainInfoContainer;
            viewHolder.details = details;
            viewHolder.expandIndicator = expandIndicator;
            viewHolder.status = status;
            viewHolder.temperature = temperature;
            view.setTag(viewHolder);
        }

        Period period = mPeriods.get(i);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String status = period.getStatus();
        // The maximum temperature is converted with intValue and, together with the rain-or-snow
        // flag, picks the row background colour.
        Integer temp = period.getTempMax().intValue();
        boolean rainOrSnow = (period.isRaining() || period.isSnowing());
        int statusBackground = ResProvider.small(status, false);

        viewHolder.status.setText(status);
        viewHolder.temperature.setText(mFormat.temperature(period.getTempMax().intValue()));
        viewHolder.temperature.setCompoundDrawablesWithIntrinsicBounds(statusBackground, 0, 0, 0);
        viewHolder.dayName.setText(DayNameHelper.getDayNameShort(mContext, mDateProvider.parseDate(period.getDate())));
        viewHolder.dayDate.setText(mDayDateFormat.format(mDateProvider.parseDate(period.getDate())));

        ((WeatherDetailAdapter) viewHolder.details.getAdapter()).setWeather(period, period);
        // One listener serves every row, so the position tag tells onPageChanged which row to
        // record. The tag must be reset on each bind because a recycled view may have shown
        // another position.
        viewHolder.details.setTag(Integer.valueOf(i));
        viewHolder.details.setOnPageChangeListener(this);
        // Restores the page saved for this position; a row that was never paged starts at page 0.
        viewHolder.details.setCurrentPage(mDetailViewPageNumber[i]);

        view.setBackgroundColor(ResProvider.getColor(mContext, temp, rainOrSnow, false));

        // Stored for notifyViewExpandedOrCollapsed, which receives only the row view.
        viewHolder.position = i;

        //set expand indicator to its initial status
        viewHolder.expandIndicator.setRotation(mOpened[i] ? 180f : 0f);
        return view;
    }

    /**
     * Expects a row view produced by getView, whose tag is a ViewHolder. It posts the expanded
     * message when the row was closed and the collapsed message when it was open, then flips the
     * stored state. The message therefore names the row's new state, and the next bind sets the
     * indicator to 180 or 0 to match.
     */
    public void notifyViewExpandedOrCollapsed(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (!mOpened[viewHolder.position]) {
        	MessageBus.INSTANCE.longTermWeatherFragmentDetailExpanded();
        } else {
        	 MessageBus.INSTANCE.longTermWeatherFragmentDetailCollapsed();
        }

        mOpened[viewHolder.position] = !mOpened[viewHolder.position];
    }

    @Override
    public void onPageChanged(SnappingScrollview snappingScrollView, int i) {
        // The tag was set in getView. Saving the page here lets a recycled row come back on the
        // same page.
        int position = (Integer) snappingScrollView.getTag();
        mDetailViewPageNumber[position] = i;
        MessageBus.INSTANCE.longTermWeatherFragmentDetailPageChanged();
    }

    public class ViewHolder {
        public TextView dayName;
        public TextView dayDate;
        public LinearLayout mainInfoContainer;
        public SnappingScrollview details;
        public ExpandButton expandIndicator;

        public TextView status;
        public TextView temperature;
        public int position;
    }

    /**
     * Returns the list passed to the constructor, which the fragment compares by date before
     * deciding whether to build a new adapter.
     */
    public List<Period> getPeriods() {
        return mPeriods;
    }
}

/*
 * Shows the long-term forecast for one location as a list. Periods come from the parent
 * CitiesFragment by location id. Each refresh sorts them by timestamp, drops those dated before
 * today and, when needed, builds a new LongTermWeatherAdapter wrapped in a
 * LongTermWeatherSlideAdapter. Resuming compares the new dates with the shown ones, while
 * data-change callbacks build an adapter only when none exists yet.
 */
package com.branorix.pogoda.longtermweather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.utils.DateProvider;
import com.branorix.pogoda.weather.CitiesFragment;
import com.branorix.pogoda.weather.CityFragment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

import pl.privozo.pogoda.R;

public class LongTermWeatherFragment extends CityFragment {

    private ListView mList;
    private Long mLocationId;
    private LongTermWeatherAdapter mAdapter;

    public static final String ARG_LOCATION_ID = "location_id";
    public static final String ARG_LIVE_LOCATION = "live_location";

    /**
     * Arguments go in a Bundle so they are restored with the fragment. locationId is unboxed by
     * putLong, so null throws NullPointerException.
     */
    public static LongTermWeatherFragment create(Long locationId, boolean isLiveLocation) {
        Bundle args = new Bundle();
        args.putLong(ARG_LOCATION_ID, locationId);
        args.putBoolean(ARG_LIVE_LOCATION, isLiveLocation);
        LongTermWeatherFragment f = new LongTermWeatherFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = (ListView) inflater.inflate(R.layout.long_term_weather_fragment, container, false);
        // mLocationId is set here, so updateList, reached from onResume after the layout exists,
        // can look up the right location.
        mLocationId = getArguments().getLong(ARG_LOCATION_ID);
        return mList;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateList(true);
    }

    @Override
    public void onLongTermWeatherDataChanged() {
    	updateList(false);
    }

    /**
     * A new adapter is built when none exists, or when forceUpdate is set and the sequence of days
     * differs from the one shown. For example, on resume after midnight, yesterday's period is
     * removed, the sizes differ, and the list is rebuilt. That resets every row's expanded state
     * and details page.
     */
    private void updateList(boolean forceUpdate) {
        List<Period> periods = getLongTermWeather();
        // Null or empty data leaves the current adapter, if any, in place.
        if (periods != null && periods.size() != 0) {
            sortPeriodsFromEarliestToLatest(periods);
            removeOldPeriods(periods);
            // The incoming list is already sorted and trimmed at this point, so it is compared in
            // the same order as the list on screen.
            if (mAdapter == null || (!checkIfSameDates(periods, mAdapter.getPeriods()) && forceUpdate)) {
            	MessageBus.INSTANCE.longTermWeatherDataLoaded(mLocationId);
                mAdapter = new LongTermWeatherAdapter(getActivity(), periods);
                mList.setAdapter(new LongTermWeatherSlideAdapter(mAdapter, mList));
            }
        }
    }

    private void removeOldPeriods(List<Period> periods) {
        DateProvider dateProvider = new DateProvider();
        Date currentDate = new Date();
        // Truncated to midnight, so a period later today still counts as current; only strictly
        // earlier days are removed.
        currentDate = DateUtils.truncate(currentDate, Calendar.DATE);

        Iterator<Period> it = periods.iterator();
        while (it.hasNext()) {
            Period period = it.next();
            Date periodDate = dateProvider.parseDate(period.getDate());

            // Removal goes through the iterator, so the list can shrink while it is being walked.
            if (DateUtils.truncate(periodDate, Calendar.DATE).before(currentDate))
                it.remove();
        }
    }

    /**
     * Compares the lists position by position at day granularity, so both must be sorted the same
     * way. Lists of different sizes return false without any date parsing.
     */
    private boolean checkIfSameDates(List<Period> first, List<Period> second) {
        DateProvider dateProvider = new DateProvider();
        if (first == null || second == null)
            throw new NullPointerException("first and second cannot be null");

        if (first.size() != second.size())
            return false;

        else {
            for (int i = 0; i < first.size(); i++) {
                Date firstDate = dateProvider.parseDate(first.get(i).getDate());
                Date secondDate = dateProvider.parseDate(second.get(i).getDate());

                firstDate = DateUtils.truncate(firstDate, Calendar.DATE);
                secondDate = DateUtils.truncate(secondDate, Calendar.DATE);

                if (!DateUtils.isSameDay(firstDate, secondDate))
                    return false;
            }

        }
        return true;
    }

    private void sortPeriodsFromEarliestToLatest(List<Period> periods) {
        Collections.sort(periods, new Comparator<Period>() {

            @Override
            public int compare(Period lhs, Period rhs) {
                // Orders the list in place by ascending timestamp, earliest first.
                return lhs.getTimestamp() < rhs.getTimestamp() ? -1 : (lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1);
            }
        });
    }

    private List<Period> getLongTermWeather() {
        // Assumes this fragment is nested in a CitiesFragment; any other parent throws
        // ClassCastException.
        CitiesFragment f = (CitiesFragment) getParentFragment();
        return f.getLongTerm(mLocationId);
    }

    @Override
    public Long getLocationId() {
        return mLocationId;
    }

    @Override
    public DisplayMode getDisplayMode() {
        return DisplayMode.LONG_TERM;
    }

    @Override
    public boolean isLiveLocation() {
        // Read from the arguments on each call rather than cached in a field.
        return getArguments().getBoolean(ARG_LIVE_LOCATION);
    }
}

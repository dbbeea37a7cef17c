/*
 * Forwards message bus events to analytics. Most UI handlers write a debug log and record a Sensic
 * page impression through the application's shared tracker. Selection and data-loaded events start
 * and stop Kropka action timers, keyed by a name prefix plus the location id. Lifecycle callbacks
 * drive Kropka's launch timers and focus state, and mCreatingFragment tells a fresh creation apart
 * from a return from background.
 */
package com.branorix.pogoda;

import android.os.Build;
import android.os.Bundle;

import com.branorix.pogoda.logger.Logger;
import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.utils.GemiusHelper;

import pl.privozo.onetstatsapi.Kropka;

/**
 * Fragment that forwards message bus events to the Onet stats and Sensic trackers
 */

public class OnetStatsController extends MessageBusFragment {

    private static final String TAG = OnetStatsController.class.getSimpleName();

    private static final String SENSIC_CONTENT_ID = "pogoda";
    private static final String KROPKA_DV = "aplikacja_android_pogoda/pogoda";

    /**
     * True from onActivityCreated until the next onResume, so onStart and onResume can tell a
     * first launch from a return from background.
     */
    private boolean mCreatingFragment = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kropka must be configured here, before any of the lifecycle or action timers below are
        // used.
        setupStatsApi();

        mCreatingFragment = true;

        // The launch timer starts only on a fresh creation. On recreation with saved state the
        // flag is still set, so onResume still calls stopLaunchTimeLog.
        if (savedInstanceState == null) {
            Kropka.getInstance().startLaunchTimeLog();
        }
    }

    /**
     * Configure onetstasapi
     */
    private void setupStatsApi() {
        Kropka.setContext(getActivity().getApplicationContext());
        Kropka.getInstance().setDV(KROPKA_DV);
        Kropka.getInstance().setEnabled(true);
        Kropka.getInstance().setQueueEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("whatever", false); //fake variable
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the first onResume clears the flag, every later start comes from background. That
        // path is timed from here until the matching onResume.
        if (!mCreatingFragment) {
            Kropka.getInstance().startLaunchFromBackgroundTimeLog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Kropka.getInstance().GotFocus();
        // First launch: onActivityCreated sets the flag, onStart skips the background timer, and
        // this stops the launch timer. Returning from background: onStart started the background
        // timer, and it is stopped here.
        if (mCreatingFragment) {
            Kropka.getInstance().stopLaunchTimeLog();
        } else {
            Kropka.getInstance().stopLaunchFromBackgroundTimeLog();
        }
        mCreatingFragment = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Kropka.getInstance().LostFocus();
    }

    @Override
    public void onLongTermWeatherFragmentDetailExpanded() {
        GemiusHelper.sendPartialRequest(getContext());
        Logger.d(TAG, "onLongTermWeatherFragmentDetailExpanded");
        logSensicEvent();
    }

    @Override
    public void onLongTermWeatherFragmentDetailCollapsed() {
        Logger.d(TAG, "onLongTermWeatherFragmentDetailCollapsed");
        logSensicEvent();
    }

    @Override
    public void onFavoritesListBtnClicked() {
        Logger.d(TAG, "onFavoritesListBtnClicked");
        logSensicEvent();
    }

    @Override
    public void onMapExpandBtnClicked() {
        Logger.d(TAG, "onMapExpandBtnClicked()");
        logSensicEvent();
    }

    @Override
    public void onMapCollapseBtnClicked() {
        Logger.d(TAG, "onMapCollapseBtnClicked()");
        logSensicEvent();
    }

    @Override
    public void onMapSelectedDayChanged() {
        Logger.d(TAG, "onMapSelectedDayChanged()");
        logSensicEvent();
    }

    @Override
    public void onMapPositionChangedByUser() {
        Logger.d(TAG, "onMapPositionChangedByUser()");
        logSensicEvent();
    }

    @Override
    public void onWeatherPressureFragmentDetailViewPageChanged() {
        Logger.d(TAG, "onWeatherPressureFragmentDetailViewPageChanged");
        logSensicEvent();
    }

    @Override
    public void onPlaceChanged(Place place) {
        Logger.d(TAG, "On place changed");
        logSensicEvent();
    }

    @Override
    public void onSelectedDayOffset(int dayOffset) {
        Logger.d(TAG, "onSelectedDayOffset");
        logSensicEvent();
    }

    /**
     * Every handler funnels here, so each event becomes the same page impression with content id
     * "pogoda".
     */
    private void logSensicEvent() {
        // Matches the API check in getSensicSiteTracker, which throws below this level. The guard
        // turns that case into a no-op. getActivity() requires the fragment to be attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

            PogodaApplication application = (PogodaApplication) getActivity().getApplication();
            application.getSensicSiteTracker().trackPageImpression(SENSIC_CONTENT_ID);
            Logger.d(TAG, "Logging sensic event");
        }
    }

    @Override
    public void onRefreshDataBtnClicked() {
        Logger.d(TAG, "onRefreshDataBtnClicked");
        logSensicEvent();
    }

    @Override
    public void onMenuAboutBtnClicked() {
        Logger.d(TAG, "onMenuAboutBtnClicked");
        logSensicEvent();
    }

    @Override
    public void onMenuSettingsBtnClicked() {
        Logger.d(TAG, "onMenuSettingsBtnClicked");
        logSensicEvent();
    }

    @Override
    public void onMenuWeatherBtnClicked() {
        Logger.d(TAG, "onMenuWeatherBtnClicked");
        logSensicEvent();
    }

    @Override
    public void onTutorialSelected() {
        Logger.d(TAG, "onTutorialSelected");
        logSensicEvent();
    }

    @Override
    public void onTutorialDialogDismissed() {
        Logger.d(TAG, "onTutorialDialogDismissed");
        logSensicEvent();
    }

    @Override
    public void onSlidingMenuOpened() {
        Logger.d(TAG, "onSlidingMenuOpened");
        logSensicEvent();
    }

    @Override
    public void onPrivacyPolicyBtnClicked() {
        Logger.d(TAG, "onPrivacyPolicyBtnClicked");
        logSensicEvent();
    }

    @Override
    public void onTermsOfUseBtnClicked() {
        Logger.d(TAG, "onTermsOfUseBtnClicked");
        logSensicEvent();
    }

    @Override
    public void onFavoriteLocationSelected(Long locationId) {
        // Unlike the other handlers there is no null check. The Long is unboxed to long for this
        // call, so the id must be non-null.
        startFavoritePickedActionLog(locationId);
    }

    @Override
    public void onWeatherPressureFragmentDataLoaded(Long locationId) {
        // A null id is skipped because the private timer helpers take a primitive long, and
        // unboxing null would throw.
        if (locationId != null) {
            // Whichever fragment loads data first for this location ends the favorite-pick timer.
            // Later stops for the same key reach Kropka again.
            stopFavoritePickedActionLog(locationId);
            stopDisplayWeatherPressureFragmentActionLog(locationId);
        }
    }

    @Override
    public void onWeatherTemperatureFragmentDataLoaded(Long locationId) {
        if (locationId != null) {
            stopFavoritePickedActionLog(locationId);
            stopDisplayWeatherTempFragmentActionLog(locationId);
        }
    }

    @Override
    public void onLongTermWeatherDataLoaded(Long locationId) {
        if (locationId != null) {
            stopFavoritePickedActionLog(locationId);
            stopDisplayLongTermWeatherFragmentActionLog(locationId);
        }
    }

    @Override
    public void onDisplayModeChanged(DisplayMode mode) {
        Logger.d(TAG, "onDisplayModeChanged " + mode);
        // Only the MORE and TEMP modes count as a page impression. Every other mode is just
        // logged.
        switch (mode) {
        case MORE:
        case TEMP:
            logSensicEvent();
            break;
        default:
            break;
        }
    }

    @Override
    public void onLongTermWeatherFragmentDetailPageChanged() {
        Logger.d(TAG, "onLongTermWeatherFragmentDetailPageChanged");
        logSensicEvent();
    }

    @Override
    public void onWeatherPressureFragmentSelected(Long locationId) {
        if (locationId != null) {
            startDisplayWeatherPressureFragmentActionLog(locationId);
        }
    }

    @Override
    public void onWeatherTemperatureFragmentSelected(Long locationId) {
        if (locationId != null) {
            startDisplayWeatherTempFragmentActionLog(locationId);
        }
    }

    @Override
    public void onLongTermWeatherSelected(Long locationId) {
        Logger.d(TAG, "onLongTermWeatherSelected");
        // Unlike the pressure and temperature selections, this one also records a page impression,
        // and it does so even when the id is null.
        logSensicEvent();

        if (locationId != null) {
            startDisplayLongTermWeatherFragmentActionLog(locationId);
        }
    }

    /**
     * Each timer key is the prefix with the id appended, e.g. location 42 gives
     * "display_weather_pressure_fragment42". A start and its stop therefore pair up only for the
     * same location.
     */
    private static final String DISPLAY_WEATHER_PRESSURE_FRAGMENT = "display_weather_pressure_fragment";

    private void startDisplayWeatherPressureFragmentActionLog(long locationId) {
        Kropka.getInstance().startActionTimeLog(DISPLAY_WEATHER_PRESSURE_FRAGMENT + locationId);
    }

    private void stopDisplayWeatherPressureFragmentActionLog(long locationId) {
        Kropka.getInstance().stopActionTimeLog(DISPLAY_WEATHER_PRESSURE_FRAGMENT + locationId);
    }

    private static final String DISPLAY_WEATHER_TEMP_FRAGMENT = "display_weather_temp_fragment";

    private void startDisplayWeatherTempFragmentActionLog(long locationId) {
        Kropka.getInstance().startActionTimeLog(DISPLAY_WEATHER_TEMP_FRAGMENT + locationId);
    }

    private void stopDisplayWeatherTempFragmentActionLog(long locationId) {
        Kropka.getInstance().stopActionTimeLog(DISPLAY_WEATHER_TEMP_FRAGMENT + locationId);
    }

    private static final String DISPLAY_WEATHER_LONG_TERM_FRAGMENT = "display_weather_long_term_fragment";

    private void startDisplayLongTermWeatherFragmentActionLog(long locationId) {
        Kropka.getInstance().startActionTimeLog(DISPLAY_WEATHER_LONG_TERM_FRAGMENT + locationId);
    }

    private void stopDisplayLongTermWeatherFragmentActionLog(long locationId) {
        Kropka.getInstance().stopActionTimeLog(DISPLAY_WEATHER_LONG_TERM_FRAGMENT + locationId);
    }

    /**
     * Started when a favorite location is picked and stopped by whichever of the three data-loaded
     * events arrives for that id.
     */
    private static final String DISPLAY_WEATHER_ADD_FAVORITE_CITY = "display_weather_added_city";

    private void startFavoritePickedActionLog(long locationId) {
        Kropka.getInstance().startActionTimeLog(DISPLAY_WEATHER_ADD_FAVORITE_CITY + locationId);
    }

    private void stopFavoritePickedActionLog(long locationId) {
        Kropka.getInstance().stopActionTimeLog(DISPLAY_WEATHER_ADD_FAVORITE_CITY + locationId);
    }
}

/*
 * Base activity that subscribes itself to MessageBus only while resumed and supplies empty bodies
 * for its subscriber callbacks. onResume registers after the superclass call and onPause
 * unregisters before it, so events reach the activity only between those two points, and events
 * published while it is paused are not queued. Subclasses override only the callbacks they need;
 * any left alone silently drops its event.
 */
package com.branorix.pogoda.messagebus;

import android.support.v7.app.AppCompatActivity;

import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.operations.OperationResult;

import java.util.List;

/**
 * Abstract, so it is used only through subclasses; the empty callbacks below let a subclass
 * override just those it handles.
 */
public abstract class MessageBusActivity extends AppCompatActivity implements
        MessageBusSubscriber {

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause; since the bus does not check duplicates, an extra
        // register elsewhere without a matching unregister would deliver each event to the
        // activity twice.
        MessageBus.INSTANCE.register(this);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops delivery before the activity starts pausing;
        // the bus's weak reference alone would not stop it, since a paused activity is still
        // reachable.
        MessageBus.INSTANCE.unregister(this);
        super.onPause();
    }

    /**
     * Result callbacks do nothing by default, so a subclass that needs request results must
     * override them; otherwise the list and OperationResult are ignored.
     */
    @Override
    public void onRequestGetAllCitiesFinished(List<Place> places, OperationResult result) {
    }

    @Override
    public void onRequestGetLocationFinished(Place place, OperationResult result) {

    }

    @Override
    public void onRequestGetWeatherDataFinished(List<Period> dailyWeatherPeriods, OperationResult result) {

    }

    @Override
    public void onRequestGetMapDataFinished(List<MapDataWeather> mapDataWeather, OperationResult result) {

    }

    @Override
    public void onRequestPopularCitiesFinished(List<Place> popularPlaces, OperationResult result) {

    }

    @Override
    public void onDisplayModeChanged(DisplayMode displayMode) {

    }

    @Override
    public void onSelectedDay(String date) {

    }

    @Override
    public void onSelectedDayOffset(int dayOffset) {

    }

    @Override
    public void onLongTermWeatherSelected(Long locationId) {

    }

    @Override
    public void onWeatherTemperatureFragmentSelected(Long locationId) {

    }

    @Override
    public void onWeatherPressureFragmentSelected(Long locationId) {

    }

    @Override
    public void onLongTermWeatherDataLoaded(Long locationId) {

    }

    @Override
    public void onWeatherPressureFragmentDataLoaded(Long locationId) {

    }

    @Override
    public void onWeatherTemperatureFragmentDataLoaded(Long locationId) {

    }

    @Override
    public void onFavoriteLocationSelected(Long locationId) {

    }

    @Override
    public void onLocationChange(String location) {

    }

    @Override
    public void onWeatherChanged(int temperature, boolean rain, boolean snow, boolean night) {

    }

    @Override
    public void onNoWeatherDataAvailable() {

    }

    @Override
    public void onLiveLocationChanged() {

    }

    @Override
    public void onCitiesWeatherDataChanged() {

    }

    @Override
    public void onLongTermWeatherDataChanged() {

    }

    @Override
    public void onPlaceChanged(Place place) {

    }

    @Override
    public void onTutorialSelected() {

    }

    @Override
    public void onMapExpanded() {

    }

    @Override
    public void onMapCollapsed() {

    }

    @Override
    public void onFavouritesDisplayed() {

    }

    @Override
    public void onMainFragmentDisplayed() {

    }

    @Override
    public void onWeatherTemperatureFragmentFadeInAnimationEnd() {

    }

    @Override
    public void onWeatherPressureFragmentFadeInAnimationEnd() {

    }

    /**
     * Left empty, unlike SettingFragment's version, which moves its location checkbox.
     */
    @Override
    public void onLocationServicesSettingsChanged(boolean enabled) {

    }

    @Override
    public void onSlidingMenuClosed() {

    }

    @Override
    public void onWeatherPressureFragmentDetailViewPageChanged() {

    }

    @Override
    public void onLocationAccessDialogDismissed() {

    }

    @Override
    public void onLocationDataChange() {

    }

    /**
     * Receives the value SettingFragment has just saved; ignored unless a subclass overrides it.
     */
    @Override
    public void onNotificationsSettingsChanged(boolean isChecked) {

    }

    @Override
    public void onLongTermWeatherFragmentDetailExpanded() {

    }

    @Override
    public void onLongTermWeatherFragmentDetailCollapsed() {

    }

    @Override
    public void onPushwooshRegistered() {

    }

    @Override
    public void onMainScreenLoadedForFirstTime() {

    }

    @Override
    public void onLongTermWeatherFragmentDetailPageChanged() {

    }

    @Override
    public void onMapSelectedDayChanged() {

    }

    @Override
    public void onMapPositionChangedByUser() {

    }

    @Override
    public void onMenuSettingsBtnClicked() {

    }

    @Override
    public void onMenuWeatherBtnClicked() {

    }

    @Override
    public void onMenuAboutBtnClicked() {

    }

    @Override
    public void onSlidingMenuOpened() {

    }

    @Override
    public void onRefreshDataBtnClicked() {

    }

    @Override
    public void onPrivacyPolicyBtnClicked() {

    }

    @Override
    public void onTermsOfUseBtnClicked() {

    }

    @Override
    public void onTutorialDialogDismissed() {

    }

    @Override
    public void onFavoritesListBtnClicked() {

    }

    @Override
    public void onMapCollapseBtnClicked() {

    }

    /**
     * Last default; a callback added to MessageBusSubscriber needs an empty body here too, or
     * every concrete subclass must implement it.
     */
    @Override
    public void onMapExpandBtnClicked() {

    }

}

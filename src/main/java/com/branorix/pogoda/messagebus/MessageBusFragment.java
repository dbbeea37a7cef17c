/*
 * A base Fragment that joins the shared MessageBus only while it is resumed and gives each
 * subscriber callback it declares an empty body, so a subclass overrides just the events it
 * handles. It registers in onResume after the superclass call and unregisters in onPause before
 * it, so bus events reach the fragment only between those two lifecycle points. Callbacks the
 * subclass leaves alone, including the request-finished ones inherited through APIRequestListener,
 * do nothing, so those events are silently ignored for that fragment.
 */
package com.branorix.pogoda.messagebus;

import android.support.v4.app.Fragment;

import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.operations.OperationResult;

import java.util.List;

/**
 * Abstract, so it is only ever used through a concrete subclass, which may still be missing some
 * APIRequestListener methods that must then be supplied there.
 */
public abstract class MessageBusFragment extends Fragment implements MessageBusSubscriber {
    private static final String TAG = MessageBusFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        // Registering here rather than at creation means events posted while the fragment is
        // paused or in the back stack are not delivered to it; this call pairs with the unregister
        // in onPause on every resume and pause cycle.
        MessageBus.INSTANCE.register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops delivery before the fragment starts pausing, so
        // no handler runs against a fragment that is going off screen.
        MessageBus.INSTANCE.unregister(this);
        super.onPause();
    }

    /**
     * Each default handler below is intentionally empty; overriding one is enough to receive that
     * event, with no registration changes needed.
     */
    @Override
    public void onDisplayModeChanged(DisplayMode displayMode) {
    }

    @Override
    public void onSelectedDay(String date) {

    }

    @Override
    public void onSelectedDayOffset(int offset) {

    }

    @Override
    public void onLongTermWeatherSelected(Long cityId) {
    }

    @Override
    public void onWeatherTemperatureFragmentSelected(Long cityId) {
    }

    @Override
    public void onWeatherPressureFragmentSelected(Long cityId) {
    }

    @Override
    public void onLongTermWeatherDataLoaded(Long cityId) {
    }


    @Override
    public void onWeatherPressureFragmentDataLoaded(Long cityId) {
    }

    @Override
    public void onWeatherTemperatureFragmentDataLoaded(Long cityId) {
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
    public void onCitiesWeatherDataChanged() {
    }

    @Override
    public void onLongTermWeatherDataChanged() {
    }

    @Override
    public void onPlaceChanged(Place place) {
    }

    @Override
    public void onLiveLocationChanged() {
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
    public void onLocationDataChange() {

    }

    @Override
    public void onWeatherTemperatureFragmentFadeInAnimationEnd() {
    }

    @Override
    public void onWeatherPressureFragmentFadeInAnimationEnd() {
    }

    @Override
    public void onLocationServicesSettingsChanged(boolean switchedOn) {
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

    /**
     * The request-finished handlers are declared by APIRequestListener rather than
     * MessageBusSubscriber; each receives the result data together with an OperationResult.
     */
    @Override
    public void onRequestGetAllCitiesFinished(List<Place> places,
                                              OperationResult operationResult) {
    }

    @Override
    public void onRequestGetLocationFinished(Place place,
                                             OperationResult operationResult) {
    }

    @Override
    public void onRequestGetWeatherDataFinished(List<Period> periods,
                                                OperationResult operationResult) {
    }

    @Override
    public void onRequestGetMapDataFinished(List<MapDataWeather> mapData, OperationResult operationResult) {
    }

    @Override
    public void onRequestPopularCitiesFinished(List<Place> popularPlaces, OperationResult operationResult) {
    }

    @Override
    public void onFavoriteLocationSelected(Long placeId) {
    }

    @Override
    public void onNotificationsSettingsChanged(boolean switchedOn) {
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
    public void onMapSelectedDayChanged() {

    }

    @Override
    public void onMainScreenLoadedForFirstTime() {

    }

    @Override
    public void onLongTermWeatherFragmentDetailPageChanged() {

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

    @Override
    public void onMapExpandBtnClicked() {

    }

}

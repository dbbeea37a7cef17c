/*
 * Declares every event a MessageBus subscriber can receive: menu and map button actions,
 * sliding-menu and dialog changes, fragment selections, data-loaded and data-changed notices keyed
 * by city id, and settings switches. Because it extends APIRequestListener, a subscriber also
 * receives the outcomes of server requests through the same object. MessageBusFragment supplies
 * empty bodies for these, so fragments normally extend it instead of implementing this interface
 * directly.
 */
package com.branorix.pogoda.messagebus;

import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.APIRequestListener;

public interface MessageBusSubscriber extends APIRequestListener {

    void onDisplayModeChanged(DisplayMode displayMode);

    void onSelectedDay(String date);

    void onSelectedDayOffset(int offset);

    /**
     * City ids in these events are boxed Long values and so can be null; a handler must check
     * before unboxing.
     */
    void onLongTermWeatherSelected(Long cityId);

    void onWeatherTemperatureFragmentSelected(Long cityId);

    void onWeatherPressureFragmentSelected(Long cityId);

    void onLongTermWeatherDataLoaded(Long cityId);

    void onWeatherPressureFragmentDataLoaded(Long cityId);

    void onWeatherTemperatureFragmentDataLoaded(Long cityId);

    void onLocationChange(String location);

    /**
     * Current conditions as primitives: the temperature as an int, and three independent flags, so
     * rain and snow may both be true.
     */
    void onWeatherChanged(int temperature, boolean rain, boolean snow, boolean night);

    void onNoWeatherDataAvailable();

    void onCitiesWeatherDataChanged();

    void onLongTermWeatherDataChanged();

    void onPlaceChanged(Place place);

    void onLiveLocationChanged();

    void onTutorialSelected();

    void onMapExpanded();

    void onMapCollapsed();

    void onFavouritesDisplayed();

    void onMainFragmentDisplayed();

    void onLocationDataChange();

    /**
     * Event occurs at the end of fade in animation in WeatherTemperatureFragment.
     */
    void onWeatherTemperatureFragmentFadeInAnimationEnd();

    /**
     * Event occurs at the end of fade in animation in WeatherPressureFragment.
     */
    void onWeatherPressureFragmentFadeInAnimationEnd();

    /**
     * switchedOn carries the new state of the setting, so a handler needs no separate lookup.
     */
    void onLocationServicesSettingsChanged(boolean switchedOn);

    /**
     * Event occurs when the sliding menu is closed.
     */
    void onSlidingMenuClosed();

    /**
     * Event occurs while user switches between pages in the WeatherPressureFragment detail view.
     */
    void onWeatherPressureFragmentDetailViewPageChanged();


    void onLocationAccessDialogDismissed();

    void onNotificationsSettingsChanged(boolean switchedOn);

    void onLongTermWeatherFragmentDetailExpanded();

    void onLongTermWeatherFragmentDetailCollapsed();

    void onPushwooshRegistered();

    void onMapPositionChangedByUser();

    void onMenuSettingsBtnClicked();

    void onMenuWeatherBtnClicked();

    void onMenuAboutBtnClicked();

    void onSlidingMenuOpened();

    void onMapSelectedDayChanged();

    void onMainScreenLoadedForFirstTime();

    void onLongTermWeatherFragmentDetailPageChanged();

    void onRefreshDataBtnClicked();

    void onPrivacyPolicyBtnClicked();

    void onTermsOfUseBtnClicked();

    void onTutorialDialogDismissed();

    void onFavoritesListBtnClicked();

    void onMapCollapseBtnClicked();

    void onMapExpandBtnClicked();

    /**
     * placeId is a boxed Long like the city-id events and may likewise be null.
     */
    void onFavoriteLocationSelected(Long placeId);
}

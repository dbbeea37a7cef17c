/*
 * Reports which fragment or dialog the main screen currently shows and how many cities are listed.
 */
package com.branorix.pogoda.tutorial;

public interface ViewStateInfoProvider {

    boolean isFavoritesFragmentDisplayed();

    boolean isLocationAccessDialogShown();

    boolean isEmptyFragmentDisplayed();

    boolean isWeatherTemperatureFragmentDisplayed();

    boolean isWeatherPressureFragmentDisplayed();

    boolean isSlidingMenuClosed();

    int getCitiesAdapterCount();
}

/*
 * Decides which one-time tutorial overlay to show when MessageBus events arrive from the main
 * screen. Each handler tests one or more shouldShow conditions in a fixed priority order and shows
 * the first that passes. A condition combines a preference flag, a check that no tutorial dialog
 * is on screen, and, for all but the map tutorial, the view state read from the host activity.
 * Showing a tutorial clears its flag at once, so it is not offered again until the flags are
 * re-enabled. Every condition needs the dialog slot to be free, so this controller never opens a
 * second overlay over one already shown.
 */
package com.branorix.pogoda.tutorial;

import android.app.Activity;

import com.branorix.pogoda.utils.GemiusHelper;

public class MainActivityTutorialController extends TutorialController {

    private final static String TAG = MainActivityTutorialController.class.getSimpleName();

    private ViewStateInfoProvider mViewStateInfoProvider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ViewStateInfoProvider, or this cast throws
        // ClassCastException.
        mViewStateInfoProvider = (ViewStateInfoProvider) activity;
    }

    // --------------------------------------------------------------
    // MessageBus callbacks.
    // --------------------------------------------------------------
    @Override
    public void onWeatherPressureFragmentDetailViewPageChanged() {
        // Passes only while the pressure fragment is displayed and its own flag is still set.
        if (shouldShowWeatherDetailViewTutorial()) {
            showWeatherDetailViewTutorial();
        }
    }

    @Override
    public void onFavouritesDisplayed() {
        if (shouldShowFavoritesTutorial()) {
            // The partial request is sent only when the tutorial is actually about to be shown,
            // and before the dialog opens.
            GemiusHelper.sendPartialRequest(getContext());
            showFavoritesTutorial();
        }
    }

    @Override
    public void onLocationAccessDialogDismissed() {
        // Gives the favourites tutorial a second chance: shouldShowFavoritesTutorial refuses while
        // the location access dialog is shown, so the check is repeated once that dialog closes.
        if (shouldShowFavoritesTutorial()) {
            showFavoritesTutorial();
        }
    }

    @Override
    public void onMainFragmentDisplayed() {
        // The main temperature tutorial takes priority; the secondary one is tried only when the
        // main one does not qualify, so at most one is shown per event.
        if (shouldShowWeatherTemperatureMainTutorial()) {
            showWeatherTemperatureMainTutorial();
        } else if (shouldShowWeatherTemperatureSecondaryTutorial()) {
            showWeatherTemperatureSecondaryTutorial();
        }
    }

    @Override
    public void onMapExpanded() {
        // Checks only the flag and the dialog slot, not which fragment is displayed.
        if (shouldShowMapTutorial()) {
            showMapTutorial();
        }
    }

    @Override
    public void onMapCollapsed() {
        // Same priority as onMainFragmentDisplayed, with the pressure tutorial as a last fallback;
        // each condition tests a different displayed fragment, so the flags and the current view
        // decide which one wins.
        if (shouldShowWeatherTemperatureMainTutorial()) {
            showWeatherTemperatureMainTutorial();
        } else if (shouldShowWeatherTemperatureSecondaryTutorial()) {
            showWeatherTemperatureSecondaryTutorial();
        } else if (shouldShowWeatherPressureTutorial()) {
            showWeatherPressureTutorial();
        }
    }

    @Override
    public void onWeatherPressureFragmentFadeInAnimationEnd() {
        if (shouldShowWeatherPressureTutorial()) {
            showWeatherPressureTutorial();
        }
    }

    @Override
    public void onWeatherTemperatureFragmentFadeInAnimationEnd() {
        if (shouldShowWeatherTemperatureMainTutorial()) {
            showWeatherTemperatureMainTutorial();
        } else if (shouldShowWeatherTemperatureSecondaryTutorial()) {
            showWeatherTemperatureSecondaryTutorial();
        }
    }

    @Override
    public void onSlidingMenuClosed() {
        // Uses the same priority order as onMapCollapsed.
        if (shouldShowWeatherTemperatureMainTutorial()) {
            showWeatherTemperatureMainTutorial();
        } else if (shouldShowWeatherTemperatureSecondaryTutorial()) {
            showWeatherTemperatureSecondaryTutorial();
        } else if (shouldShowWeatherPressureTutorial()) {
            showWeatherPressureTutorial();
        }
    }

    // --------------------------------------------------------------
    // Show tutorials.
    // --------------------------------------------------------------
    private void showWeatherDetailViewTutorial() {
        // Clearing the flag right after showing means the tutorial is not offered again even if
        // the user dismisses it at once, until onTutorialSelected re-enables every tutorial.
        final TutorialDialogFragment tutorialDialog = WeatherPressureDetailViewTutorial.getInstance(getTutorialViewBounds());
        showTutorialDialog(tutorialDialog);

        getPreferences().setWeatherDetailViewTutorialEnabled(false);
    }

    private void showWeatherPressureTutorial() {
        final TutorialDialogFragment tutorialDialog = WeatherPressureTutorial.getInstance(getTutorialViewBounds());
        showTutorialDialog(tutorialDialog);

        getPreferences().setWeatherPressureTutorialEnabled(false);
    }

    private void showFavoritesTutorial() {
        final TutorialDialogFragment tutorialDialog = FavouritesTutorial.getInstance(getTutorialViewBounds());
        showTutorialDialog(tutorialDialog);

        getPreferences().setFavouritesTutorialEnabled(false);
    }

    private void showMapTutorial() {
        final TutorialDialogFragment tutorialDialog = MapTutorial.getInstance(getTutorialViewBounds());
        showTutorialDialog(tutorialDialog);

        getPreferences().setMapTutorialEnabled(false);
    }

    private void showWeatherTemperatureMainTutorial() {
        final TutorialDialogFragment tutorialDialog = WeatherTemperatureMainTutorial.getInstance(getTutorialViewBounds());
        showTutorialDialog(tutorialDialog);

        getPreferences().setWeatherTemperatureMainTutorialEnabled(false);
    }

    private void showWeatherTemperatureSecondaryTutorial() {
        final TutorialDialogFragment tutorialDialog = WeatherTemperatureSecondaryTutorial.getInstance(getTutorialViewBounds());
        showTutorialDialog(tutorialDialog);

        getPreferences().setWeatherTemperatureSecondaryTutorialEnabled(false);
    }

    // --------------------------------------------------------------
    // Conditions for showing tutorials.
    // --------------------------------------------------------------
    private boolean shouldShowWeatherTemperatureMainTutorial() {
        // True only when the flag is set, no tutorial dialog is added, and the temperature
        // fragment is displayed.
        boolean shouldShowWeatherTemperatureTutorial = false;
        final boolean isTutorialDialogHidden = isTutorialDialogHidden();
        final boolean isWeatherTemperatureMainTutorialEnabled = getPreferences().isWeatherTemperatureMainTutorialEnabled();
        final boolean isWeatherTemperatureFragmentDisplayed = mViewStateInfoProvider.isWeatherTemperatureFragmentDisplayed();

        if (isWeatherTemperatureMainTutorialEnabled && isTutorialDialogHidden && isWeatherTemperatureFragmentDisplayed) {
            shouldShowWeatherTemperatureTutorial = true;
        }

        return shouldShowWeatherTemperatureTutorial;
    }

    private boolean shouldShowWeatherTemperatureSecondaryTutorial() {
        boolean shouldShowWeatherTemperatureTutorial = false;
        final boolean isTutorialDialogHidden = isTutorialDialogHidden();
        final boolean isWeatherTemperatureSecondaryTutorialEnabled = getPreferences().isWeatherTemperatureSecondaryTutorialEnabled();
        // Unlike the main tutorial, the empty fragment also qualifies.
        final boolean isWeatherOrEmptyFragmentDisplayed = mViewStateInfoProvider.isWeatherTemperatureFragmentDisplayed()
                || mViewStateInfoProvider.isEmptyFragmentDisplayed();
        // Needs strictly more than one city; with a count of 0 or 1 the secondary tutorial never
        // shows.
        final boolean isMoreThanOneCityAdded = mViewStateInfoProvider.getCitiesAdapterCount() > 1;

        if (isWeatherTemperatureSecondaryTutorialEnabled && isTutorialDialogHidden
                && isWeatherOrEmptyFragmentDisplayed && isMoreThanOneCityAdded) {
            shouldShowWeatherTemperatureTutorial = true;
        }

        return shouldShowWeatherTemperatureTutorial;
    }

    private boolean shouldShowFavoritesTutorial() {
        // Example: flag set, no dialog, favourites displayed, but location access dialog shown
        // gives false; after that dialog is dismissed the same inputs give true.
        return getPreferences().isFavouritesTutorialEnabled() && isTutorialDialogHidden()
                && !mViewStateInfoProvider.isLocationAccessDialogShown()
                && mViewStateInfoProvider.isFavoritesFragmentDisplayed();
    }

    private boolean shouldShowMapTutorial() {
        final boolean isMapTutorialEnabled = getPreferences().isMapTutorialEnabled();

        // No view state is consulted, so this passes on any screen that raises the map events.
        return isMapTutorialEnabled && isTutorialDialogHidden();
    }

    private boolean shouldShowWeatherPressureTutorial() {
        boolean shouldShowWeatherPressureTutorial = false;
        final boolean isTutorialDialogHidden = isTutorialDialogHidden();
        final boolean isWeatherPressureTutorialEnabled = getPreferences().isWeatherPressureTutorialEnabled();
        final boolean isWeatherPressureFragmentDisplayed = mViewStateInfoProvider.isWeatherPressureFragmentDisplayed();

        if (isWeatherPressureTutorialEnabled && isTutorialDialogHidden && isWeatherPressureFragmentDisplayed) {
            shouldShowWeatherPressureTutorial = true;
        }

        return shouldShowWeatherPressureTutorial;
    }

    /**
     * Uses the same fragment check as the pressure tutorial but a separate flag, so both can be
     * shown on the pressure screen, one after the other.
     */
    private boolean shouldShowWeatherDetailViewTutorial() {
        boolean shouldShowWeatherDetailViewTutorial = false;
        final boolean isTutorialDialogHidden = isTutorialDialogHidden();
        final boolean isWeatherDetailViewTutorialEnabled = getPreferences().isWeatherDetailViewTutorialEnabled();
        final boolean isWeatherPressureFragmentDisplayed = mViewStateInfoProvider.isWeatherPressureFragmentDisplayed();

        if (isWeatherDetailViewTutorialEnabled && isTutorialDialogHidden && isWeatherPressureFragmentDisplayed) {
            shouldShowWeatherDetailViewTutorial = true;
        }

        return shouldShowWeatherDetailViewTutorial;
    }
}

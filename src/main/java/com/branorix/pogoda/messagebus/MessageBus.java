/*
 * A single process-wide event bus: components register as MessageBusSubscriber, and each public
 * method publishes one event by calling the matching callback on every registered subscriber still
 * reachable. Delivery is synchronous on the caller's thread, in registration order, and ends
 * before the publishing method returns. Subscribers are held through weak references, so
 * registering never keeps an object alive; collected entries are skipped on publish and dropped on
 * the next unregister. Each event method wraps its arguments in a SubscriberEvent and passes it to
 * executeCommand, which walks a snapshot of the list.
 */
package com.branorix.pogoda.messagebus;

import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.operations.OperationResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The single INSTANCE constant makes the enum a singleton, and the subscriber list lives as long
 * as the class stays loaded.
 */
public enum MessageBus {

    INSTANCE;

    /**
     * One entry per register call; entries are added only by register and removed only by
     * unregister, never while publishing.
     */
    private List<WeakReference<MessageBusSubscriber>> mSubscribers = new ArrayList<WeakReference<MessageBusSubscriber>>();


    /**
     * No duplicate check: registering the same object twice creates two entries, so it receives
     * each event twice until unregister removes every matching entry.
     */
    public void register(MessageBusSubscriber subscriber) {
        mSubscribers.add(new WeakReference<MessageBusSubscriber>(subscriber));
    }

    public void unregister(MessageBusSubscriber subscriber) {
        // Removes the given subscriber and prunes references that were already collected
        for (Iterator<WeakReference<MessageBusSubscriber>> iterator = mSubscribers
                .iterator(); iterator.hasNext();) {

            WeakReference<MessageBusSubscriber> subRef = iterator.next();

            // Comparison is by identity, not equals, and the loop does not stop at the first
            // match, so all duplicate entries go. For example, with entries A, a collected one,
            // and B, unregister(B) leaves only A.
            if (subRef.get() == null || subRef.get() == subscriber) {
                iterator.remove();
            }
        }
    }

    /**
     * Runs the command once per live subscriber. Because the loop walks a copy, a subscriber added
     * during the loop misses the current event, and one removed during the loop still receives it
     * if it was in the copy.
     */
    private void executeCommand(SubscriberEvent command) {
        // Iterate over a copy so subscribers may register/unregister while being notified
        List<WeakReference<MessageBusSubscriber>> subscribers = new ArrayList<WeakReference<MessageBusSubscriber>>(
                mSubscribers);

        for (WeakReference<MessageBusSubscriber> subReference : subscribers) {
            // get() is read once into a local, so a reference cleared by the collector between the
            // null check and the call cannot produce a null subscriber. With three entries of
            // which one was collected, publish runs twice.
            MessageBusSubscriber sub = subReference.get();

            if (sub != null) {
                command.publish(sub);
            }
        }
    }

    /**
     * Pairs one subscriber callback with the event's arguments, so executeCommand can use the same
     * delivery loop for every event type.
     */
    private interface SubscriberEvent {
        public void publish(MessageBusSubscriber subscriber);
    }

    /**
     * Like every publisher below, this captures its arguments in an anonymous SubscriberEvent;
     * they must be final to be captured, and the same object reference goes to each subscriber, so
     * a subscriber that mutates it affects the ones after it.
     */
    public void displayModeChanged(final DisplayMode displayMode) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onDisplayModeChanged(displayMode);
            }
        });
    }

    /**
     * Published and received names differ: daySelected reaches onSelectedDay.
     */
    public void daySelected(final String day) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onSelectedDay(day);
            }
        });
    }

    /**
     * Carries an int offset rather than the date string that daySelected passes.
     */
    public void dayOffsetSelected(final int dayOffset) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onSelectedDayOffset(dayOffset);
            }
        });
    }

    /**
     * locationId is a boxed Long passed through as given, null included; the bus makes no check on
     * it.
     */
    public void longTermWeatherSelected(final Long locationId) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLongTermWeatherSelected(locationId);
            }
        });
    }

    public void weatherPressureFragmentSelected(final Long locationId) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherPressureFragmentSelected(locationId);
            }
        });
    }

    public void weatherTemperatureFragmentSelected(final Long locationId) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherTemperatureFragmentSelected(locationId);
            }
        });
    }

    /**
     * The data-loaded events for the temperature, pressure and long-term views share this pattern,
     * each carrying only the location id.
     */
    public void weatherTemperatureFragmentDataLoaded(final Long locationId) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherTemperatureFragmentDataLoaded(locationId);
            }
        });
    }

    public void weatherPressureFragmentDataLoaded(final Long locationId) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherPressureFragmentDataLoaded(locationId);
            }
        });
    }

    public void longTermWeatherDataLoaded(final Long locationId) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLongTermWeatherDataLoaded(locationId);
            }
        });
    }

    /**
     * Uses the same Long location id as the weather view events above.
     */
    public void favoriteLocationSelected(final Long locationId) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onFavoriteLocationSelected(locationId);
            }
        });
    }

    /**
     * Carries no arguments, unlike locationChanged below, which passes a string.
     */
    public void locationDataChanged() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLocationDataChange();
            }
        });
    }

    public void locationChanged(final String location) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLocationChange(location);
            }
        });
    }

    public void placeChanged(final Place place) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onPlaceChanged(place);
            }
        });
    }

    /**
     * The four values are captured when this method is called, so every subscriber sees the same
     * temperature and flags even if the caller's variables change afterwards.
     */
    public void weatherChanged(final int tempValue, final boolean isRaining, final boolean isSnowing, final boolean isNight) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherChanged(tempValue, isRaining, isSnowing, isNight);
            }
        });
    }

    public void noWeatherDataAvailable() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onNoWeatherDataAvailable();
            }
        });
    }

    /**
     * Result events pass the payload and the OperationResult together; the bus does not inspect
     * either, so each subscriber decides how to treat a failed operation or an empty or null list.
     */
    public void requestGetAllCitiesFinished(final List<Place> places, final OperationResult result) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onRequestGetAllCitiesFinished(places, result);
            }
        });
    }

    public void requestGetLocationFinished(final Place place, final OperationResult result) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onRequestGetLocationFinished(place, result);
            }
        });
    }

    public void requestGetWeatherDataFinished(final List<Period> periods, final OperationResult result) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onRequestGetWeatherDataFinished(periods, result);
            }
        });
    }

    public void requestGetMapDataFinished(final List<MapDataWeather> mapDataWeather, final OperationResult result) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onRequestGetMapDataFinished(mapDataWeather, result);
            }
        });
    }

    public void requestPopularCitiesFinished(final List<Place> popularCities, final OperationResult result) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onRequestPopularCitiesFinished(popularCities, result);
            }
        });
    }

    public void longTermWeatherDataChanged() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLongTermWeatherDataChanged();
            }
        });
    }

    /**
     * Reaches onCitiesWeatherDataChanged; the published and received names differ by the trailing
     * d.
     */
    public void citiesWeatherDataChange() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onCitiesWeatherDataChanged();
            }
        });
    }

    public void tutorialSelected() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onTutorialSelected();
            }
        });
        
    }

    public void mapCollapsed() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMapCollapsed();
            }
        });
    }

    public void mapExpanded() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMapExpanded();
            }
        });
    }

    public void favouritesDisplayed() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onFavouritesDisplayed();
            }
        });
    }

    public void mainFragmentDisplayed() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMainFragmentDisplayed();
            }
        });
    }

    /**
     * These two fade-in events publish to callbacks ending in End rather than Ended.
     */
    public void weatherTemperatureFragmentFadeInAnimationEnded() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherTemperatureFragmentFadeInAnimationEnd();
            }
        });
    }

    public void weatherPressureFragmentFadeInAnimationEnded() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherPressureFragmentFadeInAnimationEnd();
            }
        });
    }

    public void slidingMenuClosed() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onSlidingMenuClosed();
            }
        });
    }

    /**
     * Opened and closed are separate events rather than one with a flag, so a subscriber tracking
     * the menu needs to override both callbacks.
     */
    public void slidingMenuOpened() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onSlidingMenuOpened();
            }
        });
    }

    public void weatherPressureFragmentDetailViewPageChanged() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onWeatherPressureFragmentDetailViewPageChanged();
            }
        });
    }

    public void longTermWeatherFragmentDetailExpanded() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLongTermWeatherFragmentDetailExpanded();
            }
        });
    }

    public void longTermWeatherFragmentDetailCollapsed() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLongTermWeatherFragmentDetailCollapsed();
            }
        });
    }

    public void longTermWeatherFragmentDetailPageChanged() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLongTermWeatherFragmentDetailPageChanged();
            }
        });
    }

    /**
     * SettingFragment handles this callback only by moving its location checkbox.
     */
    public void locationServicesSettingsChanged(final boolean enabled) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLocationServicesSettingsChanged(enabled);
            }
        });
    }

    public void liveLocationChanged() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLiveLocationChanged();
            }
        });
    }

    public void locationAccessDialogDismissed() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onLocationAccessDialogDismissed();
            }
        });
    }

    /**
     * Posted by SettingFragment after it stores the difficult-weather preference, so the value is
     * already saved when subscribers receive it.
     */
    public void notificationsSettingsChanged(final boolean isChecked) {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onNotificationsSettingsChanged(isChecked);
            }
        });
    }

    public void pushwooshRegistered() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onPushwooshRegistered();
            }
        });
    }

    /**
     * Nothing records that an event was sent, so a subscriber registered after this call never
     * receives it.
     */
    public void mainScreenLoadedForFirstTime() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMainScreenLoadedForFirstTime();
            }
        });
    }

    public void mapSelectedDayChanged() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMapSelectedDayChanged();
            }
        });
    }

    public void mapPositionChangedByUser() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMapPositionChangedByUser();
            }
        });
    }

    /**
     * The button-click events from here on carry no arguments and only forward that the click
     * happened.
     */
    public void refreshDataBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onRefreshDataBtnClicked();
            }
        });
    }

    public void menuSettingsBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMenuSettingsBtnClicked();
            }
        });
    }

    public void menuWeatherBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMenuWeatherBtnClicked();
            }
        });
    }

    public void menuAboutBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMenuAboutBtnClicked();
            }
        });
    }

    public void tutorialDialogDismissed() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onTutorialDialogDismissed();
            }
        });
    }

    public void termsOfUseBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onTermsOfUseBtnClicked();
            }
        });
    }

    public void privacyPolicyBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onPrivacyPolicyBtnClicked();
            }
        });
    }

    public void favoritesListBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onFavoritesListBtnClicked();
            }
        });
    }

    public void mapExpandBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMapExpandBtnClicked();
            }
        });
    }

    /**
     * A new event needs a method here, a matching callback in MessageBusSubscriber, and an empty
     * default in MessageBusActivity so its subclasses keep compiling.
     */
    public void mapCollapseBtnClicked() {
        executeCommand(new SubscriberEvent() {
            @Override
            public void publish(MessageBusSubscriber sub) {
                sub.onMapCollapseBtnClicked();
            }
        });
    }

}

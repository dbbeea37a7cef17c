/*
 * Hosts the weather screen: a main fragment, a favorites fragment that is added on demand over it,
 * a secondary content area for the settings and about screens, and a sliding menu. onCreate looks
 * up or creates the fragments in a fixed order, then reads the launch intent. A location id from
 * the intent is kept in mLocationToShow, and onResume applies it to the main fragment. Visibility
 * checks such as isVisible and isAdded on these fragments decide what back, the toolbar buttons
 * and the menu do. Every action bar call is forwarded to the toolbar found in setupActionBar.
 */
package com.branorix.pogoda;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.branorix.pogoda.about.AboutFragment;
import com.branorix.pogoda.dialogs.AlertDialogFragment;
import com.branorix.pogoda.favorites.FavoritesFragment;
import com.branorix.pogoda.favorites.LocationAccessDialogFactory;
import com.branorix.pogoda.favorites.LocationAccessDialogFragment;
import com.branorix.pogoda.logger.Logger;
import com.branorix.pogoda.menu.MenuFragment;
import com.branorix.pogoda.menu.SlidingFragmentActivity;
import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.menu.settings.SettingFragment;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.pushnotifications.PushReceiver;
import com.branorix.pogoda.server.BackendService;
import com.branorix.pogoda.tutorial.MainActivityTutorialController;
import com.branorix.pogoda.tutorial.TutorialViewsBoundsProvider;
import com.branorix.pogoda.tutorial.ViewStateInfoProvider;
import com.branorix.pogoda.utils.GemiusHelper;
import com.branorix.pogoda.utils.Utils;
import com.branorix.pogoda.weather.WeatherPeriodType;
import com.branorix.pogoda.widget.PogodaToolbar;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class MainActivity extends SlidingFragmentActivity implements TutorialViewsBoundsProvider, SlidingMenu.OnClosedListener, ViewStateInfoProvider, SlidingMenu.OnOpenListener, ActionBarIconsManager {

    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String EXTRA_LOCATION_ID = "extra_location_id";

    /**
     * Sentinel meaning "no location requested". onResume skips its location handling while
     * mLocationToShow holds this value.
     */
    private static final long INVALID_LOCATION_ID = -1;
    private static final String EXTRA_SLIDING_MENU_CLOSED = "sliding_menu_closed";
    private static final String TAG_LOCATION_ACCESS_DIALOG = "location_access_dialog_tag";
    private static final String TAG_TUTORIAL_DIALOG = "tag_tutorial_dialog";
    private static final String TAG_SECONDARY_FRAGMENT = "secondary_fragment_tag";
    private static final String TAG_FAVORITES_FRAGMENT = "favorites_fragment";
    private static final String TAG_ONET_STATS_HELPER_FRAGMENT = "tag_onet_stats_fragment";

    private MainFragment mMainFragment;
    private FavoritesFragment mFavoritesFragment;
    private MenuFragment mMenuFragment;
    private Fragment mSecondaryFragment;
    private View mSecondaryContent;
    private PogodaPreferences mPogodaPreferences;
    /**
     * Written by handleLaunchForLocation and reset to INVALID_LOCATION_ID by onResume once the
     * location has been shown or reported as removed.
     */
    private long mLocationToShow = INVALID_LOCATION_ID;
    private PushReceiver mPushReceiver;
    /**
     * True only between a create with no saved state and the first onResume after it.
     */
    private boolean mApplicationStart = false;
    /**
     * The toolbar, assigned in setupActionBar; every ActionBarIconsManager method of this activity
     * forwards to it.
     */
    private ActionBarIconsManager mActionBarIconsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the headless stats fragment before the layout is set; it is looked up by tag so a
        // recreated activity does not add a second one.
        setupStatsFragment();

        setContentView(R.layout.main_view);

        setupActionBar();

        // mSecondaryContent must be bound before any of the show or hide helpers below run.
        bindView();
        // Preferences must exist before handleLaunchIntent, handleGpsSettings and the city checks
        // below read them.
        mPogodaPreferences = new PogodaPreferences(this);

        Utils.setViewBackground(getWindow().getDecorView(), null);

        setBehindContentView(R.layout.menu_frame);
        setupSecondaryFragment();
        // The main fragment must be looked up before setupFavoritesFragment, which reads its
        // current background color to build a new favorites fragment.
        setupMainFragment();
        setupFavoritesFragment();
        // mMenuListener is a field initializer, so it is already set when it is attached here.
        setupMenuFragment();
        setupSlidingMenu();
        setupTutorialController(new MainActivityTutorialController());
        // Dialog listeners are not restored with the fragment, so a tutorial dialog restored after
        // recreation gets its OK listener attached again.
        setupTutorialDialog();
        setInitialFragment();

        setupActionBarIcons();

        // background service started with a fixed list of ids
        Intent backgroundServiceIntent = new Intent(this, BackendService.class);
        // A fixed list of ids passed to the background service under the key "extras_ids".
        long[] extrasIds = { 9106, 9105, 9107, 9108 };
        backgroundServiceIntent.putExtra("extras_ids", extrasIds);
        startService(backgroundServiceIntent);

        mPushReceiver = new PushReceiver(this);
        mPushReceiver.checkMessage(getIntent());

        // A favorites fragment found by tag on recreation is still added, so the main fragment is
        // hidden again under it.
        if (mFavoritesFragment.isAdded()) {
            hideMainFragment();
        }
        // With no cities to display, favorites open at once without animation so the user can add
        // one.
        if (mPogodaPreferences.getNumberOfCitiesToDisplay() == 0 && !mFavoritesFragment.isAdded()) {
            showFavorites(false);
        }

        if (getIntent() != null) {
            handleLaunchIntent(getIntent());
        }

        // Read later in onResume, so the first-load message is sent only for a fresh start, not
        // after rotation.
        mApplicationStart = savedInstanceState == null;

        sendStats();
    }

    private void sendStats() {
        // When the flag is false, the first call only sets it to true and sends nothing. The full
        // request then goes out on every later onCreate.
        if (mPogodaPreferences.shouldSendFullGemiusRequest()) {
            GemiusHelper.sendFullRequest(this);
        } else {
            mPogodaPreferences.setSendFullGemiusRequest(true);
        }
    }

    private void setupActionBar() {
        PogodaToolbar toolbar = (PogodaToolbar) findViewById(R.id.toolbar);
        mActionBarIconsManager = toolbar;
        // The refresh button swaps its icon for a progress bar. onRequestGetWeatherDataFinished
        // swaps them back once the weather request ends.
        toolbar.setListener(new PogodaToolbar.Listener() {
            @Override
            public void onRightBtnClick() {
                onRightActionClick();
            }

            @Override
            public void onLeftBtnClick() {
                onLeftActionClick();
            }

            @Override
            public void onRefreshBtnClick() {
                MessageBus.INSTANCE.refreshDataBtnClicked();
                setRefreshIconVisibility(false);
                setRefreshProgressBarVisibility(true);
                onUserTick();
            }
        });
    }

    @Override
    protected void onRequestGetWeatherDataFinished() {
        // Only acts if the progress bar is showing, so a data request started elsewhere does not
        // turn on the refresh icon on screens where it was hidden, such as settings or about.
        if (mActionBarIconsManager.isRefreshProgressBarShown()) {
            mActionBarIconsManager.setRefreshProgressBarVisibility(false);
            mActionBarIconsManager.setRefreshIconVisibility(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("anything", 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleLaunchIntent reads and removes extras through getIntent(), so the new intent has
        // to be set first.
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    /**
     * The location id is read from and then removed from getIntent(), which onNewIntent sets to the
     * new intent, so it is used once: a later call that finds no id passes INVALID_LOCATION_ID.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            // A push opens the live location.
            long liveLocation = INVALID_LOCATION_ID;
            if (mPogodaPreferences.getLiveLocationId() != null) {
                liveLocation = mPogodaPreferences.getLiveLocationId();
            }
            getIntent().putExtra(EXTRA_LOCATION_ID, liveLocation);
            // Used once, so a recreated activity does not open the live location again.
            getIntent().removeExtra("PUSH_RECEIVE_EVENT");
            Logger.d(TAG, "Put extra liveLocationid" + liveLocation);
        }
        // With no id in the intent, INVALID_LOCATION_ID is passed. handleLaunchForLocation then
        // stores it, and onResume skips it.
        handleLaunchForLocation(getIntent().getLongExtra(EXTRA_LOCATION_ID, INVALID_LOCATION_ID));
        getIntent().removeExtra(EXTRA_LOCATION_ID);
    }

    private void handleLaunchForLocation(long locationId) {
        // Stored even when the id is not a user city. onResume then shows the "city removed"
        // dialog for any id other than INVALID_LOCATION_ID.
        mLocationToShow = locationId;
        // For a saved city, the menu is closed, favorites and any secondary screen are removed,
        // and the main fragment is shown. onResume then selects the city.
        if (mPogodaPreferences.getUserCities().contains(mLocationToShow)) {
            hideMenu(false);
            prepareMainFragmentActionbar();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (mFavoritesFragment.isAdded()) {
                transaction.remove(mFavoritesFragment);
            }
            if (mSecondaryFragment != null && mSecondaryFragment.isAdded()) {
                transaction.remove(mSecondaryFragment);
            }
            if (!mMainFragment.isVisible()) {
                transaction.show(mMainFragment);
            }
            transaction.commit();
            // Runs the transaction at once so the fragment states are final before the secondary
            // area is hidden and the map is hidden.
            manager.executePendingTransactions();
            mSecondaryContent.setVisibility(View.GONE);
            mMainFragment.hideMap();
        }
    }

    private void setupActionBarIcons() {
        mActionBarIconsManager.setActionBarLeftIcon(R.drawable.navi_list);
        mActionBarIconsManager.setActionBarRightIcon(R.drawable.navi_add_city);
    }


    private void setupStatsFragment() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_ONET_STATS_HELPER_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction().add(new OnetStatsController(), TAG_ONET_STATS_HELPER_FRAGMENT).commit();
        }
    }

    private void setupSecondaryFragment() {
        mSecondaryFragment = getSupportFragmentManager().findFragmentByTag(TAG_SECONDARY_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared right after, so later resumes of the same instance do not send the
        // first-load message again.
        if (mApplicationStart) {
            MessageBus.INSTANCE.mainScreenLoadedForFirstTime();
        }
        mApplicationStart = false;

        handleGpsSettings();
        mPushReceiver.registerReceivers();
        // Example: a push-opened launch sets mLocationToShow to the live location id. If it is
        // still among the user cities, the pager is reset to today and temperature mode and moved
        // to it. Otherwise the error dialog is shown. Either way the id is consumed.
        if (mLocationToShow != INVALID_LOCATION_ID) {
            if (mPogodaPreferences.getUserCities().contains(mLocationToShow)) {
                mMainFragment.updateCities();
                mMainFragment.setSelectedDayType(WeatherPeriodType.TODAY);
                mMainFragment.setCitiesPagerDisplayMode(DisplayMode.TEMP);
                mMainFragment.setCurrentLocation(mLocationToShow);
            } else {
                AlertDialogFragment fragment = AlertDialogFragment.getInstance(getString(R.string.city_removed_error), getString(R.string.cannot_diplay_city));
                fragment.show(getSupportFragmentManager(), "dialog_tag");
            }
            mLocationToShow = INVALID_LOCATION_ID;
        }
    }

    private void handleGpsSettings() {
        // First launch asks for location access. Later launches only react when the system
        // location setting is off while the app's own setting is still on. In that case the app
        // setting is switched off and the user is told.
        if (mPogodaPreferences.isFirstLaunch()) {
            DialogFragment locationAccessConfirmDialog = LocationAccessDialogFactory.createLocationAccessDialog(this);
            locationAccessConfirmDialog.show(getSupportFragmentManager(), TAG_LOCATION_ACCESS_DIALOG);
            // Executed at once so isLocationAccessDialogShown can find the dialog by tag
            // immediately.
            getSupportFragmentManager().executePendingTransactions();
        } else if (!Utils.systemLocationSettingsEnabled(this) && mPogodaPreferences.getLocationServices()) {
            mPogodaPreferences.setLocationServices(false);
            DialogFragment dialog = LocationAccessDialogFactory.createDisabledLocationAccessDialog();
            dialog.show(getSupportFragmentManager(), TAG_LOCATION_ACCESS_DIALOG);
            getSupportFragmentManager().executePendingTransactions();
        }
        // Cleared on every call, so the first-launch dialog is offered only once, even if it is
        // dismissed.
        mPogodaPreferences.setFirstLaunch(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceivers in onResume, so receivers are only active while the
        // activity is in the foreground.
        mPushReceiver.unregisterReceivers();
    }

    private void bindView() {
        mSecondaryContent = findViewById(R.id.secondary_content);
    }

    private void setupFavoritesFragment() {
        mFavoritesFragment = (FavoritesFragment) getSupportFragmentManager().findFragmentByTag(TAG_FAVORITES_FRAGMENT);
        if (mFavoritesFragment == null) {
            // A fresh instance is not added here; it is only added by showFavorites.
            mFavoritesFragment = FavoritesFragment.newInstance(mMainFragment.getCurrentBackgroundColor());
        }
    }

    private void setupMainFragment() {
        mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private void setupMenuFragment() {
        mMenuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        mMenuFragment.setOnItemClickListener(mMenuListener);
    }

    private void setInitialFragment() {
        setFragment(MainFragment.class);
    }

    private void setFragment(Class<? extends Fragment> fragmentClass) {
        // The class of the main fragment is compared with the requested class. Asking for
        // MainFragment.class returns to the main screen and removes any secondary fragment. Any
        // other class is built by reflection and placed in the secondary area.
        Class<? extends Fragment> currentFragmentClass = mMainFragment.getClass();
        if (currentFragmentClass == fragmentClass) {
            showMainFragment();
            if (mSecondaryFragment != null && mSecondaryFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(mSecondaryFragment).commit();
            }
        } else {
            try {
                FragmentManager fm = getSupportFragmentManager();
                // Reflection needs a public no-argument constructor. If instantiation fails, the
                // exception is only logged and the screen stays as it was.
                mSecondaryFragment = fragmentClass.newInstance();
                FragmentTransaction transaction = fm.beginTransaction();
                // replace drops any earlier secondary fragment in the same container, so only one
                // secondary screen exists at a time.
                transaction.replace(R.id.secondary_content, mSecondaryFragment, TAG_SECONDARY_FRAGMENT);
                transaction.commit();
                showSecondaryFragment();
                getSupportFragmentManager().executePendingTransactions();
            } catch (InstantiationException e) {
                Log.d(TAG, "InstantiationException: " + e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                Log.d(TAG, "IllegalAccessException: " + e.getLocalizedMessage());
            }
        }
    }

    private void hideMainFragment() {
        getSupportFragmentManager().beginTransaction().hide(mMainFragment).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showSecondaryFragment() {
        hideMainFragment();
        mSecondaryContent.setVisibility(View.VISIBLE);
    }

    private void showMainFragment() {
        getSupportFragmentManager().beginTransaction().show(mMainFragment).commit();
        mSecondaryContent.setVisibility(View.GONE);
        getSupportFragmentManager().executePendingTransactions();
    }

    private void hideMenu(final boolean animate) {
        // Posted to the sliding menu view so the toggle runs after the current event is handled.
        // The isMenuShowing check makes the call a no-op when the menu is already closed, since
        // toggle would otherwise open it.
        getSlidingMenu().post(new Runnable() {
            @Override
            public void run() {
                if (getSlidingMenu().isMenuShowing()) {
                    getSlidingMenu().toggle(animate);
                }
            }
        });
    }

    public void onLeftActionClick() {
        // The left toolbar button is a back button while favorites are visible, and opens the menu
        // otherwise.
        if (mFavoritesFragment.isVisible()) {
            onBackFromFavorites();
        } else {
            showMenu();
        }
    }

    @Override
    public void onBackPressed() {
        if (mFavoritesFragment.isVisible()) {
            onBackFromFavorites();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLocationServicesSettingsChanged(boolean on) {
        if (on) {
            onUserTick();
        } else {
            stopLocationUpdates();
            // With location services off and no saved city, there is nothing to show on the main
            // screen, so favorites are opened.
            if (mPogodaPreferences.getUserCities().size() == 0 && mMainFragment.isVisible()) {
                showFavorites(false);
            }
        }
    }

    @Override
    public void onNotificationsSettingsChanged(boolean on) {
        enableNotifications(on);
    }

    private void onBackFromFavorites() {
        // With no city to display, leaving favorites closes the activity instead of showing an
        // empty main screen.
        if (mPogodaPreferences.getNumberOfCitiesToDisplay() == 0) {
            finish();
        } else {
            hideFavorites();
        }
    }

    public void onRightActionClick() {
        // The right button is forwarded to favorites while they are visible. From the main screen
        // it opens favorites with animation. On settings or about, neither fragment is visible and
        // the click does nothing.
        if (mFavoritesFragment.isVisible()) {
            mFavoritesFragment.onRightActionClick();
        } else if (mMainFragment.isVisible()) {
            MessageBus.INSTANCE.favoritesListBtnClicked();
            showFavorites(true);
            // Send partial request to gemius
            GemiusHelper.sendPartialRequest(this);
        }
    }

    private void hideFavorites() {
        hideFavorites(null);
    }

    private void hideFavorites(final Animation.AnimationListener animationListener) {
        // The caller's listener is wrapped. When the main fragment's animation ends, the city list
        // is refreshed and weather is requested for the user cities before the caller's
        // onAnimationEnd runs. Then the listener is cleared and the favorites fragment is removed.
        mMainFragment.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMainFragment.updateCities();
                sendGetWeatherData(mPogodaPreferences.getUserCities());
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
                mMainFragment.setAnimationListener(null);
                MessageBus.INSTANCE.mainFragmentDisplayed();
                // Favorites stay added but hidden until the animation ends, so isAdded remains
                // true until then.
                getSupportFragmentManager().beginTransaction().remove(mFavoritesFragment).commit();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The main fragment enters with no visible motion while favorites slide out downwards.
        ft.setCustomAnimations(R.anim.nothing_medium_duration, R.anim.slide_top_to_bottom);
        ft.show(mMainFragment);
        ft.hide(mFavoritesFragment);
        ft.commit();

        setMainFragmentIcons();

        getSupportFragmentManager().executePendingTransactions();

    }

    public void showFavorites(boolean animate) {
        // A new instance is built each time so it takes the main fragment's current background
        // color. It replaces the field, which other methods check for visibility.
        mFavoritesFragment = FavoritesFragment.newInstance(mMainFragment.getCurrentBackgroundColor());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mMainFragment.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MessageBus.INSTANCE.favouritesDisplayed();
            }
        });
        // Without animation both transitions use the "nothing" animation, so favorites appear
        // without sliding.
        if (animate) {
            ft.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.nothing_medium_duration);
        } else {
            ft.setCustomAnimations(R.anim.nothing_medium_duration, R.anim.nothing_medium_duration);
        }
        ft.hide(mMainFragment);

        ft.add(R.id.favorites_content, mFavoritesFragment, TAG_FAVORITES_FRAGMENT);
        ft.commit();

        getSupportFragmentManager().executePendingTransactions();

    }

    @Override
    public void onClosed() {
        MessageBus.INSTANCE.slidingMenuClosed();
        // Closing the menu while there is no saved city and the main screen is showing sends the
        // user to favorites.
        if (mPogodaPreferences.getUserCities().size() == 0 && mMainFragment.isVisible()) {
            showFavorites(true);
        }
    }

    @Override
    public void onOpen() {
        MessageBus.INSTANCE.slidingMenuOpened();
    }

    @Override
    public HashMap<Integer, Rect> getTutorialViewsBounds() {
        // The map comes from the main fragment and is extended in place: the right icon bounds are
        // added, and, while favorites are visible, their bounds too. Keys present in both maps
        // take the favorites value.
        HashMap<Integer, Rect> viewBounds = mMainFragment.getTutorialViewsBounds();

        viewBounds.put(R.id.actionbar_right_icon, Utils.getViewBounds(mActionBarIconsManager.getRightIcon()));

        if (mFavoritesFragment.isVisible()) {
            viewBounds.putAll(mFavoritesFragment.getTutorialViewsBounds());
        }

        return viewBounds;
    }

    /**
     * Setups sliding menu properties.
     */
    private void setupSlidingMenu() {
        SlidingMenu sm = getSlidingMenu();
        setSlidingActionBarEnabled(false);
        sm.setOnClosedListener(this);
        sm.setOnOpenListener(this);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setBehindScrollScale(0.0f);
        sm.setFadeDegree(0.35f);
        // The third value in the wrapped onAnimationEnd chain: the location is set only after
        // hideFavorites has refreshed the city list, so a city just added in favorites is already
        // in the pager.
        sm.setTouchModeAbove(2);
        sm.useHardwareLayers(false);
    }

    /**
     * Called when location is selected from favorites list. Updates MainFragment currentLocation and hides Favorites fragment.
     * @param locationId
     */
    @Override
    public void onFavoriteLocationSelected(final Long locationId) {
        hideFavorites(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs after updateCities in the hideFavorites wrapper, so the selected id is
                // already in the refreshed city list when it is applied.
                mMainFragment.setCurrentLocation(locationId);
            }
        });

    }

    /**
     * Obtain information from MainActivity which fragments are now on the foreground
     */
    @Override
    public boolean isWeatherTemperatureFragmentDisplayed() {
        // Each of these three checks also requires the main fragment to be visible and the sliding
        // menu closed, so nothing counts as displayed behind favorites, a secondary screen or the
        // open menu.
        return mMainFragment.isWeatherTemperatureFragmentDisplayed() && mMainFragment.isVisible() && isSlidingMenuClosed();
    }

    @Override
    public boolean isWeatherPressureFragmentDisplayed() {
        return mMainFragment.isWeatherPressureFragmentDisplayed() && mMainFragment.isVisible() && isSlidingMenuClosed();
    }

    @Override
    public boolean isEmptyFragmentDisplayed() {
        return mMainFragment.isEmptyFragmentDisplayed() && mMainFragment.isVisible() && isSlidingMenuClosed();
    }

    @Override
    public boolean isFavoritesFragmentDisplayed() {
        // Null-checked because this can be called by the tutorial before the favorites field is
        // set.
        return mFavoritesFragment != null && mFavoritesFragment.isVisible();
    }

    @Override
    public int getCitiesAdapterCount() {
        return mMainFragment.getCitiesAdapterCount();
    }

    @Override
    public boolean isSlidingMenuClosed() {
        return !getSlidingMenu().isMenuShowing();
    }

    @Override
    public boolean isLocationAccessDialogShown() {
        LocationAccessDialogFragment dialog = (LocationAccessDialogFragment) (getSupportFragmentManager().findFragmentByTag(TAG_LOCATION_ACCESS_DIALOG));
        // A dialog that is still found by tag after being dismissed does not count as shown.
        return dialog != null && !dialog.isDismissed();
    }

    /**
     * Menu listener on click
     */

    private AdapterView.OnItemClickListener mMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // The clicked item is matched against localized menu labels, so a label change in
            // resources changes the matching. Each check is independent; an item that matches none
            // is ignored.
            if (adapter.getItemAtPosition(position).equals(getResources().getString(R.string.weather))) {
                onWeatherClicked();
            }
            if (adapter.getItemAtPosition(position).equals(getResources().getString(R.string.tutorial))) {
                onTutorialClicked();
            }
            if (adapter.getItemAtPosition(position).equals(getResources().getString(R.string.settings))) {
                onSettingsClicked();
            }
            if (adapter.getItemAtPosition(position).equals(getResources().getString(R.string.about))) {
                onAboutClicked();
            }
            if (adapter.getItemAtPosition(position).equals(getResources().getString(R.string.other_apps))) {
                onOtherAppsClicked();
            }
        }

        private void onAboutClicked() {
            MessageBus.INSTANCE.menuAboutBtnClicked();
            setFragment(AboutFragment.class);

            // The about screen shows a title label instead of the logo and hides the right icon
            // and both refresh views.
            mActionBarIconsManager.setNameLabelVisibility(true);
            mActionBarIconsManager.setLogoVisibility(false);
            mActionBarIconsManager.setNameLabelText(getString(R.string.about));

            mActionBarIconsManager.setActionBarRightIconDrawable(null);
            mActionBarIconsManager.setRefreshIconVisibility(false);
            mActionBarIconsManager.setRefreshProgressBarVisibility(false);

            hideMenu(true);
        }

        protected void onWeatherClicked() {
            MessageBus.INSTANCE.menuWeatherBtnClicked();
            setFragment(MainFragment.class);

            // Restores the main screen's icons, refresh button and logo, which the about and
            // settings screens changed.
            prepareMainFragmentActionbar();
            hideMenu(true);
        }

        private void onSettingsClicked() {
            MessageBus.INSTANCE.menuSettingsBtnClicked();
            setFragment(SettingFragment.class);

            mActionBarIconsManager.setActionBarRightIconDrawable(null);
            mActionBarIconsManager.setRefreshIconVisibility(false);
            mActionBarIconsManager.setRefreshProgressBarVisibility(false);
            mActionBarIconsManager.setNameLabelText(getString(R.string.settings));
            mActionBarIconsManager.setNameLabelVisibility(true);
            mActionBarIconsManager.setLogoVisibility(false);

            hideMenu(true);
        }

        private void onOtherAppsClicked() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market scheme is handled by an installed store app; the search is limited to a
            // single publisher name.
            String uri = String.format("market://search?q=pub:%s", "Example Publisher");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                MainActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app store on the device, so there is nothing to open.
            }
        }

        private void onTutorialClicked() {
            MessageBus.INSTANCE.tutorialSelected();
            AlertDialogFragment tutorialDialog = AlertDialogFragment.getInstance(
                    MainActivity.this.getResources().getString(R.string.tutorial_dialog_message),
                    MainActivity.this.getResources().getString(R.string.tutorial_dialog_title));
            tutorialDialog.setOnOkClickListener(mTutorialDialogOnClickListener);
            // The tag lets setupTutorialDialog find this dialog after recreation and attach the OK
            // listener again.
            tutorialDialog.show(MainActivity.this.getSupportFragmentManager(), TAG_TUTORIAL_DIALOG);
        }
    };

    private DialogInterface.OnClickListener mTutorialDialogOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming the tutorial returns to the main screen with its action bar and closes
            // the menu.
            setFragment(MainFragment.class);

            setMainFragmentIcons();

            mActionBarIconsManager.setNameLabelVisibility(false);
            mActionBarIconsManager.setLogoVisibility(true);

            hideMenu(true);

        }
    };

    private void setupTutorialDialog() {
        AlertDialogFragment tutorialDialog = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_TUTORIAL_DIALOG);
        if (tutorialDialog != null) {
            tutorialDialog.setOnOkClickListener(mTutorialDialogOnClickListener);
        }
    }

    private void prepareMainFragmentActionbar() {
        // setMainFragmentIcons only sets the icons and refresh button. This method also swaps the
        // name label back to the logo.
        setMainFragmentIcons();

        mActionBarIconsManager.setNameLabelVisibility(false);
        mActionBarIconsManager.setLogoVisibility(true);
    }

    private void setMainFragmentIcons() {
        mActionBarIconsManager.setActionBarLeftIcon(R.drawable.navi_list);
        mActionBarIconsManager.setActionBarRightIcon(R.drawable.navi_add_city);

        // The refresh icon is turned on but the progress bar is not turned off, so a request still
        // running keeps its progress bar until it finishes.
        mActionBarIconsManager.setRefreshIconVisibility(true);
    }

    @Override
    public void setActionBarLeftIcon(int resId) {
        // Each ActionBarIconsManager method from here on forwards unchanged to the toolbar, so
        // fragments can drive the action bar through this activity.
        mActionBarIconsManager.setActionBarLeftIcon(resId);
    }

    @Override
    public void setActionBarRightIcon(int resId) {
        mActionBarIconsManager.setActionBarRightIcon(resId);
    }

    @Override
    public void setActionBarLeftIconDrawable(Drawable drawable) {
        mActionBarIconsManager.setActionBarLeftIconDrawable(drawable);
    }

    @Override
    public void setActionBarRightIconDrawable(Drawable drawable) {
        mActionBarIconsManager.setActionBarRightIconDrawable(drawable);
    }

    @Override
    public void setActionBarRightIconClickable(boolean clickable) {
        mActionBarIconsManager.setActionBarRightIconClickable(clickable);
    }

    @Override
    public void setRefreshProgressBarVisibility(boolean visible) {
        mActionBarIconsManager.setRefreshProgressBarVisibility(visible);
    }

    @Override
    public void setRefreshIconVisibility(boolean visible) {
        mActionBarIconsManager.setRefreshIconVisibility(visible);
    }

    @Override
    public void setNameLabelVisibility(boolean visible) {
        mActionBarIconsManager.setNameLabelVisibility(visible);
    }

    @Override
    public void setNameLabelText(String text) {
        mActionBarIconsManager.setNameLabelText(text);
    }

    @Override
    public void setLogoVisibility(boolean visible) {
        mActionBarIconsManager.setLogoVisibility(visible);
    }

    @Override
    public View getRightIcon() {
        return mActionBarIconsManager.getRightIcon();
    }

    @Override
    public boolean isRefreshProgressBarShown() {
        return mActionBarIconsManager.isRefreshProgressBarShown();
    }

}

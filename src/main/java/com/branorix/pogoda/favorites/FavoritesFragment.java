/*
 * Shows the favorites screen: it hosts a child list fragment of places and keeps the host
 * activity's action bar icons in step with that list's mode. The activity must implement
 * ActionBarIconsManager, which is checked in onAttach, because onCreateView and the icon logic
 * call it. Callbacks from the child list update the right icon. Place selections and additions are
 * forwarded to the app-wide message bus as a favorite location selection. Taps on the right action
 * bar icon toggle reordering only while favorites are shown.
 */
package com.branorix.pogoda.favorites;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branorix.pogoda.ActionBarIconsManager;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.utils.FontLoader;

import java.util.HashMap;

import pl.privozo.pogoda.R;

/**
 * Favorites fragment. It displays list of places.
 */
public class FavoritesFragment extends MessageBusFragment implements
        CitiesListFragmentListener {
    /**
     * Key under which newInstance stores the color that onCreateView reads back.
     */
    private static final String ARG_BACKGROUND_COLOR = "background_color";
    /**
     * Lets setupCitiesListFragment find an existing child after this fragment's view is recreated.
     */
    private static final String CITIES_LIST_FRAGMENT_TAG = "cities_list_fragment_tag";
    private static final String TAG = FavoritesFragment.class.getName();
    private CitiesListFragment mCitiesListFragment;
    private TextView mPlace;
    private ActionBarIconsManager mActionBarIconsManager;

    /**
     * Lifecycle methods.
     */
    /**
     * Creates new instance of {@link FavoritesFragment}.
     *
     * @param backgroundColor background color of the fragment.
     * @return new instance of this fragment.
     */
    public static FavoritesFragment newInstance(int backgroundColor) {
        // onCreateView reads the color from the arguments bundle set here, so instances must come
        // from this factory.
        FavoritesFragment favorites = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        favorites.setArguments(args);
        return favorites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout
        View rootView = inflater.inflate(R.layout.favorites_fragment,
                container, false);

        // set fragment's background color
        rootView.setBackgroundDrawable(new ColorDrawable(getArguments().getInt(
                ARG_BACKGROUND_COLOR)));

        mPlace = (TextView) rootView.findViewById(R.id.places_text);
        mPlace.setTypeface(FontLoader.getTypeface(getActivity(), 1));

        // The back icon sits on the left while this screen is shown, and the refresh controls are
        // hidden.
        mActionBarIconsManager.setActionBarLeftIcon(R.drawable.navi_back);
        mActionBarIconsManager.setRefreshIconVisibility(false);
        mActionBarIconsManager.setRefreshProgressBarVisibility(false);

        setupCitiesListFragment();

        return rootView;
    }

    /**
     * Reuses a child already held by the child fragment manager, so recreating the view does not
     * add a second list. A new child is added under the tag and the transaction is run at once, so
     * the child exists as soon as this returns.
     */
    private void setupCitiesListFragment() {
        mCitiesListFragment = (CitiesListFragment) getChildFragmentManager()
                .findFragmentByTag(CITIES_LIST_FRAGMENT_TAG);
        if (mCitiesListFragment == null) {
            mCitiesListFragment = CitiesListFragment.getInstance(false);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.cities_list_container, mCitiesListFragment, CITIES_LIST_FRAGMENT_TAG)
                    .commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the activity cannot manage action bar icons.
        if (activity instanceof ActionBarIconsManager) {
            mActionBarIconsManager = (ActionBarIconsManager) activity;
        } else {
            throw new IllegalArgumentException("Parent activity must implement: " +
                    ActionBarIconsManager.class.getSimpleName());
        }
    }

    /**
     * Other methods.
     */
    public HashMap<Integer, Rect> getTutorialViewsBounds() {
        // Works only after onCreateView has created the child list; maps the search field's id to
        // its bounds.
        HashMap<Integer, Rect> viewBounds = new HashMap<Integer, Rect>();
        viewBounds.put(R.id.find_city, mCitiesListFragment.getSearchInputBounds());

        return viewBounds;
    }

    public void onRightActionClick() {
        // In search mode the tap does nothing.
        if (mCitiesListFragment.getListMode() == CitiesListMode.FAVORITES) {
            mCitiesListFragment.changeFavoritesOrderingMode();
            // Runs after the toggle so the icon reflects the new dragging state.
            adjustRightActionBarIcon();
        }
    }

    private void adjustRightActionBarIcon() {
        // In favorites mode it shows the edit icon when reordering is possible but off, the
        // disabled edit icon when the list is too short to reorder, and the confirm icon while
        // dragging is on. Search mode always shows the disabled edit icon, and any other mode
        // throws.
        switch (mCitiesListFragment.getListMode()) {
            case FAVORITES:
                final boolean enabled = mCitiesListFragment.favoritesIconDraggingEnabled();
                if (!enabled && mCitiesListFragment.favoriteListOrderable()) {
                    mActionBarIconsManager.setActionBarRightIcon(R.drawable.navi_edition);
                }
                if (!enabled && !mCitiesListFragment.favoriteListOrderable()) {
                    mActionBarIconsManager.setActionBarRightIcon(R.drawable.navi_edition_off);
                }
                if (enabled) {
                    mActionBarIconsManager.setActionBarRightIcon(R.drawable.ok);
                }
                break;
            case SEARCH:
                mActionBarIconsManager.setActionBarRightIcon(R.drawable.navi_edition_off);
                break;
            default:
                throw new IllegalStateException("Unsupported list mode");
        }
    }

    /**
     * CitiesListFragmentListener methods.
     */
    @Override
    public void onFavoriteCitiesLoaded() {
        adjustRightActionBarIcon();
    }

    @Override
    public void onPlaceChecked(Place city, boolean currentUserLocationSelected) {

    }

    @Override
    public void onFavoriteCityRemoved() {
        adjustRightActionBarIcon();
    }

    @Override
    public void onListModeChanged() {
        adjustRightActionBarIcon();
    }

    @Override
    public void onFavoritePlaceSelected(long locationId) {
        MessageBus.INSTANCE.favoriteLocationSelected(locationId);
    }

    /**
     * A newly added place is posted on the bus exactly as a selection of the same id.
     */
    @Override
    public void onFavoritePlaceAdded(long locationId) {
        MessageBus.INSTANCE.favoriteLocationSelected(locationId);
    }
}

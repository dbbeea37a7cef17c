/*
 * Holds a reorderable favorites list and a list of all cities, switching between them as the
 * search field empties or fills. Two loaders feed it: places supplies the cities adapter's base
 * cursor and starts a server download when the table is empty, while favorites rebuilds the
 * favorites adapter. Typing filters cities through CitiesFilter, and picking one opens a
 * confirmation or an already-added error. addToFavorites stores the choice and marks it for
 * selection on the next favorites load. Drags, fling removals and taps update the adapter and
 * preferences and are reported to the parent fragment.
 */
package com.branorix.pogoda.favorites;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.db.DataSetter;
import com.branorix.pogoda.db.WeatherContentProvider;
import com.branorix.pogoda.dialogs.AlertDialogFragment;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.API;
import com.branorix.pogoda.server.operations.OperationResult;
import com.branorix.pogoda.utils.FontLoader;
import com.branorix.pogoda.utils.Utils;

import java.util.HashMap;
import java.util.List;

import pl.privozo.pogoda.R;

public class CitiesListFragment extends MessageBusFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    
    private static final String TAG = FavoritesFragment.class.getName();

    private DragSortListView mFavoritesList;
    private CustomDragSortController mDragController;
    private TextView mSearchEdit;
    private ListView mCitiesList;
    private FavoriteAdapter mFavoritesAdapter;
    private AllCitiesAdapter mCitiesAdapter;
    private Typeface mCityTypeface;
    private View mCitiesListContainer;
    private ProgressBar mCitiesListProgressBar;
    /**
     * Which list is showing. Only showList sets it, and it is read to decide whether newly loaded
     * cities must be filtered again.
     */
    private CitiesListMode mCitiesListMode;
    /**
     * Parent fragment cast in onAttach. setupFavoritesList hands it to the favorites adapter,
     * which works because onAttach runs before onCreateView.
     */
    private CitiesListFragmentListener mCitiesListFragmentListener;
    private API mApi;
    private static final String ARG_FAVORITES_SELECTABLE = "arg_favorites_selectable";
    /**
     * Loader ids, used by onCreateLoader and onLoadFinished to tell the two cursors apart.
     */
    private static final int LOADER_PLACES = 0;
    private static final int LOADER_FAVORITES = 1;
    /**
     * Id of the place last added by addToFavorites, with a flag asking the next favorites load to
     * select it. The flag is cleared once used, so later reloads keep whatever the user has
     * selected.
     */
    private Long mLastFavoritePlaceAddedId = null;
    private boolean mSelectLastFavoritePlaceAdded = false;
    private PogodaPreferences mPrefs; 
    
    /**
     * Starts in favorites mode; onCreateView also shows that list through showList.
     */
    public CitiesListFragment() {
        mCitiesListMode = CitiesListMode.FAVORITES;
    }
    
    /**
     * Stores in the arguments whether favorites can be selected; setupFavoritesList reads it with
     * false as the default.
     */
    public static CitiesListFragment getInstance(boolean favoriteCitiesSelectable) {
        CitiesListFragment fragment = new CitiesListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FAVORITES_SELECTABLE, favoriteCitiesSelectable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cities_list_fragment, container, false);
        // Preferences must exist before setupFavoritesList, which reads the last place and the
        // location-services flag from them.
        mPrefs = new PogodaPreferences(getActivity());
        mFavoritesList = (DragSortListView) root.findViewById(R.id.cities_selected_list);
        mCitiesList = (ListView) root.findViewById(R.id.cities_search_list);
        mCitiesListContainer = root.findViewById(R.id.cities_search_list_container);
        mCitiesListProgressBar = (ProgressBar) root.findViewById(R.id.cities_search_list_progress);
        mSearchEdit = (TextView) root.findViewById(R.id.find_city);
        
        mCityTypeface = FontLoader.getTypeface(getActivity(), 1);
        mSearchEdit.setTypeface(FontLoader.getTypeface(getActivity(), 3));
        setupFavoritesList();
        setupCitiesList();
        setupAutoComplete();
        
        // Starts with no cursor. The places loader supplies one in onLoadFinished, and while
        // searching the filter's query results replace it.
        mCitiesAdapter = new AllCitiesAdapter(getActivity(), null, 0);
        mCitiesAdapter.setTypeface(mCityTypeface);
        mCitiesAdapter.setFilterQueryProvider(new CitiesFilter(getActivity()));
        mCitiesList.setAdapter(mCitiesAdapter);
        
        // Runs after both adapters exist, and it also notifies the parent fragment of the mode.
        showList(CitiesListMode.FAVORITES);
        // initLoader reuses a loader already running under the same id, so after a configuration
        // change the last cursor is delivered again instead of being queried anew.
        getLoaderManager().initLoader(LOADER_PLACES, null, this);
        getLoaderManager().initLoader(LOADER_FAVORITES, null, this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time instead of later, when a download or retry would call mApi.
        if (!(activity instanceof API)) {
            throw new IllegalArgumentException("Parent activity must implement: " + API.class.getSimpleName()); 
        }
        mApi = (API) activity;
        // The parent fragment must implement CitiesListFragmentListener or this cast throws
        // ClassCastException. Without a parent fragment the listener is null.
        mCitiesListFragmentListener = (CitiesListFragmentListener) getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the location-services preference again on every resume, so a change made while the
        // screen was hidden reaches the favorites list.
        mFavoritesAdapter.onLocationServicesSettingsChanged(mPrefs.getLocationServices());
    }
    
    @Override
    public void onPause() {
        // hide keyboard
        Utils.hideKeyboard(mSearchEdit);
        super.onPause();
    }
    
    /**
     * Handles the end of the all-cities request sent from onLoadFinished or from a retry below.
     */
    @Override
    public void onRequestGetAllCitiesFinished(List<Place> places, OperationResult operationResult) {
        switch (operationResult) {
        case SUCCESS:
            // Hides the progress bar that onLoadFinished shows when the places table was empty.
            mCitiesListProgressBar.setVisibility(View.INVISIBLE);
            // filter must be invoked and new list of cities must be loaded
            if (mCitiesListMode == CitiesListMode.SEARCH) {
                mCitiesAdapter.getFilter().filter(mSearchEdit.getText());
            }
            break;
        case CONNECTION_ERROR:
        case DATA_ERROR:
        case PARSER_ERROR:
            // send request once again
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mApi.sendGetAllCitiesRequest();
                }
            }, 500);
            break;
        }
    }
    
    @Override
    public void onLocationServicesSettingsChanged(boolean enabled) {
        mFavoritesAdapter.onLocationServicesSettingsChanged(enabled);
    }
    
    /**
     * Returns screen bounds keyed by view id; only the search field is included.
     */
    public HashMap<Integer, Rect> getTutorialViewsBounds() {
        HashMap<Integer, Rect> idsAndBounds = new HashMap<Integer, Rect>();
        idsAndBounds.put(R.id.find_city, Utils.getViewBounds(mSearchEdit));
        return idsAndBounds;
    }
    
    private void setupAutoComplete() {
        mSearchEdit.addTextChangedListener(new TextWatcher() {     
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the favorites again. Any text switches to search and runs
                // the filter, which calls runQuery off the UI thread and delivers the result to
                // changeCursor.
                if (s.length() == 0) {
                    showList(CitiesListMode.FAVORITES);
                } else {
                    showList(CitiesListMode.SEARCH);
                    mCitiesAdapter.getFilter().filter(s);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the action came from the soft keyboard rather than a key
                // press, and only then is the keyboard hidden. Returning true consumes every
                // action.
                if (event == null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                }
                return true;
            }
        });
    }
    
    private void setupFavoritesList() {
        Place lastPlace = mPrefs.getLastPlace();
        boolean locSrv = mPrefs.getLocationServices();
        // The listener passed here is the one onAttach set.
        mFavoritesAdapter = new FavoriteAdapter(getActivity(),
                                                lastPlace,
                                                locSrv,
                                                getArguments().getBoolean(ARG_FAVORITES_SELECTABLE, false),
                                                mCitiesListFragmentListener);
        
        // mark last place as selected
        if (locSrv && (lastPlace != null))
            mFavoritesAdapter.setSelectedPlace(lastPlace.getId());
        
        mFavoritesAdapter.setTypeface(mCityTypeface);
        mFavoritesList.setAdapter(mFavoritesAdapter);
        
        mFavoritesList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                onPlaceDropped(from, to);
            }
        });
        
        mFavoritesList.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                onPlaceRemoved(which);
            }
        });
        
        mFavoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFavoriteItemClicked(position);
            }
        });
        
        // A drag starts when the touch moves on the row's icon view, and a fling removes the row.
        mDragController = new CustomDragSortController(mFavoritesList);
        mDragController.setDragHandleId(R.id.icon);
        mDragController.setRemoveEnabled(true);
        mDragController.setSortEnabled(true);
        mDragController.setDragInitMode(DragSortController.ON_DRAG);
        mDragController.setRemoveMode(DragSortController.FLING_REMOVE);
        
        // The same controller manages the floating view and reads touches, so its startDrag and
        // onDragFloatView overrides apply to every drag.
        mFavoritesList.setFloatViewManager(mDragController);
        mFavoritesList.setOnTouchListener(mDragController);
        mFavoritesList.setDragEnabled(true);
    }
    
    private void setupCitiesList() {
        mCitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCityItemClicked(position);
            }
        });
    }

    /**
     * Public so the parent can switch lists. Every call notifies the listener, even when the mode
     * is unchanged.
     */
    public void showList(CitiesListMode mode) {
        mCitiesListMode = mode;
        switch (mode) {
        case FAVORITES:
            mFavoritesList.setVisibility(View.VISIBLE);
            mCitiesListContainer.setVisibility(View.GONE);
            break;
        case SEARCH:
            mFavoritesList.setVisibility(View.GONE);
            mCitiesListContainer.setVisibility(View.VISIBLE);
            break;
        }

        mCitiesListFragmentListener.onListModeChanged();
    }
    
    private void onPlaceDropped(int from, int to) {
        // The stored favorites are indexed one lower than the adapter positions. Dropping row 3 at
        // row 1 therefore calls moveFavorite(2, 0).
        if (from != to) {
            mFavoritesAdapter.moveItem(from, to);
            mPrefs.moveFavorite(from - 1, to - 1);
        }
    }
    
    private void onPlaceRemoved(int which) {
        // The id is read before remove, because afterwards the position points at a different row.
        mPrefs.delFavoriteCity(mFavoritesAdapter.getItemId(which));
        mFavoritesAdapter.remove(which);
        mCitiesListFragmentListener.onFavoriteCityRemoved();
    }
    
    private void onFavoriteItemClicked(int position) {
        // A tap at the location position counts only while that row is displayed. Any other
        // position is reported by its place id.
        if (position != FavoriteAdapter.CURRENT_LOCATION_POSITION || mFavoritesAdapter.isLocationItemDisplayed()) {
            Place selectedPlace = mFavoritesAdapter.getItem(position);
            mCitiesListFragmentListener.onFavoritePlaceSelected(selectedPlace.getId());
        }
    }
    
    private void onCityItemClicked(int position) {
        Utils.hideKeyboard(mSearchEdit);
        // The cursor adapter's item at a position is its cursor moved to that row, so the columns
        // are read straight from it.
        Cursor cursor = (Cursor) mCitiesList.getAdapter().getItem(position);
        long locationId = cursor.getLong(cursor.getColumnIndex("_id"));
        
        // A city that is already a favorite gets an error naming it. Any other city opens a
        // confirmation dialog that carries its id.
        if (mPrefs.getFavoriteCities().contains(locationId)) {
            String errorMsg = String.format(
                    getString(R.string.city_already_added_error), 
                    cursor.getString(cursor.getColumnIndexOrThrow("city")));
            AlertDialogFragment addCityErrorDialog = AlertDialogFragment.getInstance(errorMsg, getString(R.string.add_city_error));
            addCityErrorDialog.show(getChildFragmentManager(), "addCityErrorDialogTag");
        } else {
            AddToFavoritesConfirmDialog confirmDialog = AddToFavoritesConfirmDialog.getInstance(locationId);
            confirmDialog.show(getChildFragmentManager(), "favorites_dialog_tag");
        }
    }

    /**
     * Adds the location to favorites; when it was added, it gets selected
     * after the favorites list is reloaded.
     * 
     * @param locationId: id of location that will be added to favorites
     */
    protected void addToFavorites(long locationId) {
        // Preferences are read back after the add, so a failed add shows up as the id being
        // absent.
        mPrefs.addFavoriteCity(locationId);
        if (mPrefs.getFavoriteCities().contains(locationId)) {
            // add item to favorites list and select it
            mLastFavoritePlaceAddedId = locationId;
            mSelectLastFavoritePlaceAdded = true;
            mCitiesListFragmentListener.onFavoritePlaceAdded(locationId);
        } else { // dialog with error
            DialogFragment cannotToAddToFavsDialog = AlertDialogFragment.getInstance(
                    getString(R.string.cannot_add_to_favs_dialog_message), getString(R.string.favorites));
            cannotToAddToFavsDialog.show(getChildFragmentManager(), "tag_unable_to_add_to_favs");
            // Emptying the search text also switches back to the favorites list, through the text
            // watcher.
            mSearchEdit.setText("");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each id maps to one provider URI with no selection or sort order, and any other id
        // throws.
        Loader<Cursor> loader = null;
        
        switch (id) {
        case LOADER_PLACES: //places from get_all_cities request
            loader = new CursorLoader(getActivity(), WeatherContentProvider.URI_PLACES, null, null, null, null);
            break;
            
        case LOADER_FAVORITES:
            loader = new CursorLoader(getActivity(), WeatherContentProvider.URI_FAVORITES, null, null, null, null);
            break;
            
        default:
            throw new RuntimeException("Unsupported loader id: " + id);
        }
        
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null places cursor reaches the else branch and is skipped there by the id check.
        if ((data != null) && (loader.getId() == LOADER_PLACES)) {
            // An empty places table means the cities were never downloaded, so the progress bar
            // shows and the request goes out. Its result arrives in onRequestGetAllCitiesFinished.
            if (data.getCount() == 0) {
                mCitiesListProgressBar.setVisibility(View.VISIBLE);
                mApi.sendGetAllCitiesRequest();
            } else {
                mCitiesListProgressBar.setVisibility(View.INVISIBLE);
            }
            // swapCursor leaves the previous loader cursor open, because the loader owns and
            // closes it.
            mCitiesAdapter.swapCursor(data);
            // filter must be invoked and new list of cities must be loaded
            if (mCitiesListMode == CitiesListMode.SEARCH) {
                mCitiesAdapter.getFilter().filter(mSearchEdit.getText());
            }
        } else if (loader.getId() == LOADER_FAVORITES) {
            // The favorites adapter is rebuilt from the loaded rows every time, so any changes
            // held only in the adapter are replaced.
            List<Place> favoritePlaces = DataSetter.cursor2Places(data);
            mFavoritesAdapter.clear();
            mFavoritesAdapter.addAll(favoritePlaces);
            mFavoritesAdapter.notifyDataSetChanged();
            
            // Selects the newly added place once, on the first load after addToFavorites.
            if (mSelectLastFavoritePlaceAdded && (mLastFavoritePlaceAddedId != null)) {
                mFavoritesAdapter.setSelectedPlace(mLastFavoritePlaceAddedId);
                mSelectLastFavoritePlaceAdded = false;
            }
            
            mCitiesListFragmentListener.onFavoriteCitiesLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    
    
    public boolean favoriteListOrderable() {
        return mFavoritesAdapter.isOrderable();
    }

    public boolean favoritesIconDraggingEnabled() {
        return mFavoritesAdapter.isIconDraggingEnabled();
    }
    
    public void changeFavoritesOrderingMode() {
        mFavoritesAdapter.changeOrderingMode();
    }

    /**
     * Unlike initLoader, restartLoader drops the old loader and queries again, so onLoadFinished
     * runs and can select a newly added place.
     */
    public void refreshFavoritesList() {
        getLoaderManager().restartLoader(LOADER_FAVORITES, null, this);
    }

    public CitiesListMode getListMode() {
        return mCitiesListMode;
    }

    public Rect getSearchInputBounds() {
       return Utils.getViewBounds(mSearchEdit);
    }

    public void setSearchText(String text) {
        mSearchEdit.setText(text);
    }

    public Place getSelectedPlace() {
        return mFavoritesAdapter.getSelectedPlace();
    }

    public boolean isLiveLocationSelected() {
        return mFavoritesAdapter.isLiveLocationSelected();
    }

    /**
     * Returns true when back was consumed. In search mode it empties the field, and the text
     * watcher then shows the favorites list.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (mCitiesListMode == CitiesListMode.SEARCH) {
            mSearchEdit.setText("");
            Utils.hideKeyboard(mSearchEdit);
            result = true;
        }
        return result;
    }
    
    @Override
    public void onRequestGetLocationFinished(Place place, OperationResult operationResult) {
        // Success or not, the adapter gets its last place again from preferences.
        Place lastPlace = mPrefs.getLastPlace();
        mFavoritesAdapter.setLastPlace(lastPlace);
    }
    
    /**
     * Reasons for extending DragSortController class: 1) to modify starting
     * drag position so the list item with the live locations city is not
     * draggable 2) limit the top position of dragged view so it is not above
     * the live locations city view
     */
    private class CustomDragSortController extends DragSortController {
        private DragSortListView mListView;

        public CustomDragSortController(DragSortListView dslv) {
            super(dslv);
            mListView = dslv;
        }

        @Override
        public boolean startDrag(int position, int x, int y) {
            // Refusing a drag at the location position keeps that row fixed, while other rows use
            // the library's default handling.
            if (position == FavoriteAdapter.CURRENT_LOCATION_POSITION) {
                return false;
            } else {
                return super.startDrag(position, x, y);
            }
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            super.onDragFloatView(floatView, floatPoint, touchPoint);

            // Clamps the float view below the live-location row while that row is on screen. If it
            // ends at y=120, a float point at 80 is moved to 120.
            View firstView = mListView.getChildAt(0);
            int limit = firstView.getBottom();

            if (mListView.getFirstVisiblePosition() == FavoriteAdapter.CURRENT_LOCATION_POSITION && floatPoint.y < limit) {
                floatPoint.y = limit;
            }
        }
    }
}

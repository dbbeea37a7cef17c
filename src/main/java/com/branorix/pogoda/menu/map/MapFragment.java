package com.branorix.pogoda.menu.map;

import com.google.android.gms.maps.SupportMapFragment;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.operations.OperationResult;

import java.util.Date;
import java.util.List;

/**
 * Common type for the working map and the dummy one. MapFragmentFactory picks between them by
 * Google Play services availability. OnetMapFragment passes every onMapDataWeatherReceived result
 * to its request sender so the next request can go out. EmptyMapFragment ignores all calls.
 */
public abstract class MapFragment extends SupportMapFragment {

	/**
	 * Lets know if this fragment is only dummy, because google play service is
	 * not available This information is useful as clients ViewHolders depend to
	 * this information
	 * 
	 * @return <code>true</code> if this fragment will not be working
	 */
	public abstract boolean isDummy();

	/**
	 * Used to inform map about map state
	 */
	public abstract void onMapCollapse();

	/**
	 * Used to inform map about map state
	 */
	public abstract void onMapExpand();

	/**
	 * Should be called to inform map fragment about fetched weather data
	 * 
	 * @param mapDataList
	 *            Weather data
	 * @param operationResult
	 *            operation result get map data operation
	 */
	public abstract void onMapDataWeatherReceived(final List<MapDataWeather> mapDataList,
			final OperationResult operationResult);

	/**
	 * Used to affect markers present on map
	 */
	public abstract void onDaySelected(Date selectedDate);

	/**
	 * Sets place that map should be centered on
	 * 
	 * @param place
	 *            place to center map on
	 */
	public abstract void setSelectedPlace(Place place);

	/**
	 * Notifies map about it's max size.
	 */
	public abstract void setMapDimensions(int collapsedMapHeight, int mapHeight);

	/**
	 * Sets padding of the map.
	 */
	public abstract void setPadding(int left, int top, int right, int bottom);
}

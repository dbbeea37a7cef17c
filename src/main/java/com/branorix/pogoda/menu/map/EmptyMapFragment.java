package com.branorix.pogoda.menu.map;

import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.operations.OperationResult;

import java.util.Date;
import java.util.List;

/**
 * Returned by MapFragmentFactory when Google Play services are unavailable. isDummy reports true
 * and every other call is ignored.
 */
public class EmptyMapFragment extends MapFragment {

	/**
	 * Callers check this to know the map never shows anything.
	 */
	@Override
	public boolean isDummy() {
		return true;
	}

	@Override
	public void onMapCollapse() {
		// doing nothing
	}

	@Override
	public void onMapExpand() {
		// doing nothing
	}

	@Override
	public void onMapDataWeatherReceived(List<MapDataWeather> mapDataList, OperationResult operationResult) {
		// doing nothing
	}

	@Override
	public void onDaySelected(Date selectedDate) {
		// doing nothing
	}

	@Override
	public void setSelectedPlace(Place place) {
		// doing nothing
	}

	/**
	 * Notifies map about it's max size.
	 */
	@Override
	public void setMapDimensions(int collapsedMapHeight, int mapHeight) {
		// doing nothing
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// doing nothing
	}

}

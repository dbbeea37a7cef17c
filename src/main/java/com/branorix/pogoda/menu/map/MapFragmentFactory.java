/*
 * Picks the working map fragment when Play services exist, else the inert one.
 */
package com.branorix.pogoda.menu.map;

public class MapFragmentFactory {

	public static MapFragment createMapFragment(boolean googlePlayServicesAvailable) {
		return googlePlayServicesAvailable ? new OnetMapFragment() : new EmptyMapFragment();
	}

}

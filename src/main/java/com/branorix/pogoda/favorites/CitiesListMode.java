/*
 * The two lists CitiesListFragment can show: favorites or city search results.
 */
package com.branorix.pogoda.favorites;

public enum CitiesListMode {
    FAVORITES,
    SEARCH;
}

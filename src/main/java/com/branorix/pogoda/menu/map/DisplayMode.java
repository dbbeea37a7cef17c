package com.branorix.pogoda.menu.map;

/**
 * Values have Polish descriptions, except EMPTY, which has none.
 */
public enum DisplayMode {
	TEMP, // prognoza temperatury
	MORE, // rozwijane menu
	LONG_TERM, // prognoza długoterminowa
	EMPTY;
}

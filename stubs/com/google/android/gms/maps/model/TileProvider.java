package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileProvider: gives the tile at x, y for a zoom level.
 */
public interface TileProvider {

    Tile getTile(int x, int y, int zoom);
}

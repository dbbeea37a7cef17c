/*
 * Serves the same 256x256 tile for every x, y and zoom. The tile is a bitmap filled with black at
 * alpha 128, encoded once as PNG in the constructor and reused by each getTile call.
 */
package com.branorix.pogoda.menu.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

public class BackgroundTileProvider implements TileProvider {

	private final byte[] mTileBytes;

	public BackgroundTileProvider() {
		Bitmap tileImage = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		new Canvas(tileImage).drawARGB(128, 0, 0, 0);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		tileImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
		mTileBytes = stream.toByteArray();
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		return new Tile(256, 256, mTileBytes);
	}

}

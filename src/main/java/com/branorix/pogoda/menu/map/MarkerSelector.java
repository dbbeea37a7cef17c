/*
 * Chooses a non-overlapping subset of markers to show, in list order. A marker is kept when its
 * screen rectangle, grown by MARKER_PADDING on each side, touches no marker already kept. It
 * counts as on screen if it lies fully inside screenRect, or if it is already added and merely
 * intersects screenRect, so shown markers at the edge are not dropped.
 */
package com.branorix.pogoda.menu.map;

import android.content.Context;
import android.graphics.Rect;

import com.google.android.gms.maps.Projection;
import com.branorix.pogoda.menu.map.markers.OnetMarker;
import com.branorix.pogoda.utils.Utils;

import java.util.ArrayList;
import java.util.ListIterator;

public abstract class MarkerSelector {

	private static final String TAG = MarkerSelector.class.getSimpleName();
	private static final int MARKER_PADDING = 4; // in dp

	public static ArrayList<OnetMarker> select(final ArrayList<OnetMarker> markers,
			final Projection currentProjection, final Context context, final Rect screenRect) {
		final ArrayList<OnetMarker> selectedMarkers = new ArrayList<OnetMarker>();
		// For example, if the 4 dp margin converts to 8 px, two markers are both kept only when
		// their rectangles are at least 16 px apart.
		final int padding = (int) Utils.convertDpToPixel(MARKER_PADDING, context);

		for (OnetMarker m : markers) {
			Rect markerRect = m.getBounds(currentProjection);
			if (screenRect.contains(markerRect) || (m.isAdded() && Rect.intersects(screenRect, markerRect))) {
				expandRect(markerRect, padding);
				boolean intersects = false;
				ListIterator<OnetMarker> it = selectedMarkers.listIterator();
				while (it.hasNext()) {
					OnetMarker selectedMarker = it.next();
					Rect selectedMarkerRect = selectedMarker.getBounds(currentProjection);
					expandRect(selectedMarkerRect, padding);
					if (intersects || Rect.intersects(selectedMarkerRect, markerRect)
							|| selectedMarkerRect.contains(markerRect) || markerRect.contains(selectedMarkerRect)) {
						intersects = true;
					}
				}
				if (!intersects) {
					selectedMarkers.add(m);
				}
			}
		}
		return selectedMarkers;
	}

	private static void expandRect(final Rect rect, final int d) {
		rect.left -= d;
		rect.right += d;
		rect.top -= d;
		rect.bottom += d;
	}
}

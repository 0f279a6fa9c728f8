// Stand-in for Google Maps (renderer stand-in): a line kept by its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> mPoints;

	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}

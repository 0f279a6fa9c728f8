// Stand-in for the map navigator library (directions stand-in): a route computed locally as the
// great-circle path from start to end, with its length by the haversine formula.
package com.tyczj.mapnavigator;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Directions {

	private static final double EARTH_RADIUS = 6371000; // metres
	private static final int SEGMENTS = 8;

	/** start, points between, end */
	public final List<LatLng> path = new ArrayList<LatLng>();
	/** metres */
	public final double distance;

	Directions(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude), lon1 = Math.toRadians(start.longitude);
		double lat2 = Math.toRadians(end.latitude), lon2 = Math.toRadians(end.longitude);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
		double angle = 2 * Math.asin(Math.min(1, Math.sqrt(h)));
		distance = EARTH_RADIUS * angle;
		path.add(start);
		for (int i = 1; i < SEGMENTS && angle > 0; i++) {
			// spherical interpolation between the two points
			double f = (double) i / SEGMENTS;
			double a = Math.sin((1 - f) * angle) / Math.sin(angle);
			double b = Math.sin(f * angle) / Math.sin(angle);
			double x = a * Math.cos(lat1) * Math.cos(lon1) + b * Math.cos(lat2) * Math.cos(lon2);
			double y = a * Math.cos(lat1) * Math.sin(lon1) + b * Math.cos(lat2) * Math.sin(lon2);
			double z = a * Math.sin(lat1) + b * Math.sin(lat2);
			path.add(new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))),
					Math.toDegrees(Math.atan2(y, x))));
		}
		path.add(end);
	}
}

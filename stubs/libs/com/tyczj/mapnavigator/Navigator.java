// Stand-in for the map navigator library (directions stand-in): findDirections computes a
// Directions on a background thread, then on the main thread draws it and calls the listener.
package com.tyczj.mapnavigator;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class Navigator {

	public interface OnPathSetListener {
		void onPathSetListener(Directions directions);
	}

	private final GoogleMap mMap;
	private final LatLng mStart;
	private final LatLng mEnd;
	private OnPathSetListener mListener;

	public Navigator(GoogleMap map, LatLng start, LatLng end) {
		mMap = map;
		mStart = start;
		mEnd = end;
	}

	/** May be set after findDirections: it is read when the route is delivered. */
	public void setOnPathSetListener(OnPathSetListener listener) {
		mListener = listener;
	}

	/**
	 * drawPath: also draw the route on the map as a polyline. Without a start or end there is no
	 * route and the listener is not called.
	 */
	public void findDirections(final boolean drawPath) {
		if (mStart == null || mEnd == null)
			return;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Directions directions = new Directions(mStart, mEnd);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (drawPath && mMap != null)
							mMap.addPolyline(new PolylineOptions().addAll(directions.path));
						if (mListener != null)
							mListener.onPathSetListener(directions);
					}
				});
			}
		}).start();
	}
}

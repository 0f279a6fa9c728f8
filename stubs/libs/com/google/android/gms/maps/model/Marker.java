// Stand-in for Google Maps (renderer stand-in): a marker kept by its GoogleMap; showInfoWindow()
// builds the window from the map's InfoWindowAdapter and keeps the view.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private final LatLng mPosition;
	private final String mTitle;
	private View mInfoWindow;

	/** Made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.position;
		mTitle = options.title;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public void remove() {
		mMap.getMarkers().remove(this);
	}

	/** The adapter's getInfoWindow, or if that is null its getInfoContents; null with no adapter. */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
		mInfoWindow = null;
		if (adapter != null) {
			mInfoWindow = adapter.getInfoWindow(this);
			if (mInfoWindow == null)
				mInfoWindow = adapter.getInfoContents(this);
		}
	}

	/** The view the last showInfoWindow() made. */
	public View getInfoWindowView() {
		// Not in the Maps API; there a map without an adapter draws a default window with the
		// title, while here this stays null.
		return mInfoWindow;
	}
}

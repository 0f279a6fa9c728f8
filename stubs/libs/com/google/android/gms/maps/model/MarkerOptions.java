// Stand-in for Google Maps (renderer stand-in): what GoogleMap.addMarker makes a Marker from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** Accepted; the stand-in has no dragging. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/** Accepted; the stand-in draws nothing. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}

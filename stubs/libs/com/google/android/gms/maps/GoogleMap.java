// Stand-in for Google Maps (renderer stand-in): a map that draws nothing but keeps its markers,
// lines, camera, click listener and info-window adapter; performMapClick delivers a tap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
	private OnMapClickListener mClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	/**
	 * Not in the Maps API, which gives the app no list of markers; this is the live list, so
	 * Marker.remove edits it.
	 */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options);
		mPolylines.add(line);
		return line;
	}

	public List<Polyline> getPolylines() {
		return mPolylines;
	}

	/** Moves at once (no animation). */
	public void animateCamera(CameraUpdate update) {
		mCamera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	/** A tap on the map at point, as a user's would be. */
	public void performMapClick(LatLng point) {
		if (mClickListener != null)
			mClickListener.onMapClick(point);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/**
	 * Not in the Maps API; Marker.showInfoWindow reads it.
	 */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return mInfoWindowAdapter;
	}
}

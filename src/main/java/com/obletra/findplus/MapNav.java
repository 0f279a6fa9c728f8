/*
 * Shows a map centred on the fixed latitude and longitude fields and asks Navigator for a route
 * from that point to the first entry of loclist. Tapping the map drops a cyan, draggable marker
 * that replaces whichever marker the field marker holds. setUpMapIfNeeded runs before the
 * Navigator is built and before the click listener is set, since both use mMap. The progress
 * dialog closes when the route arrives, when the view is destroyed or when the user cancels it.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tyczj.mapnavigator.Directions;
import com.tyczj.mapnavigator.Navigator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MapNav extends Fragment implements Navigator.OnPathSetListener {

	// google map object
	private GoogleMap mMap;

	/**
	 * Start point of the route, and position of the first marker and the camera target.
	 */
	double latitude = 17.385044;

	double longitude = 78.486671;
	/**
	 * Holds the start marker from setUpMap at first, so the first tap removes it. After that it
	 * holds the latest tapped marker.
	 */
	Marker marker;

	List<Location> loclist = new ArrayList<Location>();
	Location loc1;
	/**
	 * Holds the constructor argument; the no-argument constructor stores -1.
	 */
	int type_flag;
	ProgressDialog mPdialoge;

	public MapNav(int result) {
		type_flag = result;
	}

	public MapNav() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mPdialoge = new ProgressDialog(getActivity());

		mPdialoge.setMessage("Retrieving Route Please Wait ...");

		// Unlike MapDirections this dialog can be dismissed with back, so the user is not held if
		// no route arrives.
		mPdialoge.setCancelable(true);

		mPdialoge.show();

		View v = inflater.inflate(R.layout.activity_mapnav, container, false);
		setUpMapIfNeeded();

		loc1 = new Location("Loc in Radius");
		loc1.setLatitude(latitude);
		loc1.setLongitude(longitude);
		Location loc = new Location("Loc in Radius");
		loc.setLatitude(17.4034949);
		loc.setLongitude(78.4562869);
		// Each onCreateView appends another fixed point, but only loclist.get(0) is read as the
		// route end.
		loclist.add(loc);

		LatLng a = new LatLng(latitude, longitude);
		LatLng b = new LatLng(loclist.get(0).getLatitude(), loclist.get(0)
				.getLongitude());

		// Any exception from building the Navigator or requesting directions is only printed. The
		// dialog then stays open until it is cancelled or the view is destroyed.
		try {
			Navigator nav = new Navigator(mMap, a, b);
			nav.findDirections(true);
			nav.setOnPathSetListener(MapNav.this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		((FragmentChangeActivity) getActivity()).getSlidingMenu()
				.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				// Removing the previous marker keeps a single tapped marker on the map.
				if (marker != null)
					marker.remove();

				marker = mMap.addMarker(new MarkerOptions()
						.position(arg0)
						.title("Marker")
						.draggable(true)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN)));

			}
		});

		return v;
	}

	/**
	 * Looks up the SupportMapFragment with id map; if getMap returns null, setUpMap is skipped and
	 * mMap stays null.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Places the start marker and animates the camera to it at zoom 12.
	 */
	private void setUpMap() {
		marker = mMap.addMarker(new MarkerOptions().position(
				new LatLng(latitude, longitude)).title("Marker"));

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(latitude, longitude)).zoom(12).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mPdialoge.dismiss();
		mMap = null;
		try

		{
			SupportMapFragment fragment = (SupportMapFragment) (this.getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.map));
			if (fragment != null)
				getFragmentManager().beginTransaction().remove(fragment)
						.commit();
		}

		catch (IllegalStateException e)

		{
			// ignored
		}

	}

	@Override
	public void onPathSetListener(Directions directions) {

		mPdialoge.dismiss();

		Log.d("i am here", "**************");

	}
}

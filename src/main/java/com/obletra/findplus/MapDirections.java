/*
 * Shows a map with a marker for the device and one for a business, asks Navigator for a route
 * between them, and offers a button that hands both points to an external maps view.
 * BusinessProfileFragment.flagprofile chooses the source: when true the business is
 * MyListings.businesslist at MyListings.POSITION, otherwise SearchResult.businesslist at
 * SearchResult.POSITION. onCreateView must set origin from the GPS fix before setUpMapIfNeeded,
 * because setUpMap places and centres on it. The destination is parsed next, and only then is the
 * Navigator built. The progress dialog opened first is closed by onPathSetListener, by the
 * missing-location branch or by onDestroyView.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prajas.utilities.GPSTracker;
import com.tyczj.mapnavigator.Directions;
import com.tyczj.mapnavigator.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the route from the device's position to the business chosen in MyListings or SearchResult.
 * One constructor takes an argument, which is why the lint check against non-default
 * constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class MapDirections extends Fragment implements Navigator.OnPathSetListener {

	// google map object
	private GoogleMap mMap;

	Marker marker;
	/**
	 * Set only in the SearchResult branch of setUpMap, to the business marker it adds.
	 */
	Marker marker2;
	List<Location> loclist = new ArrayList<Location>();
	Location loc1;
	Button btnnavigate;

	/**
	 * Holds the constructor argument; the no-argument constructor stores -1.
	 */
	int type_flag;
	/**
	 * Stays null until the GPS tracker reports a fix; setUpMap, both info window adapters and the
	 * navigate button all read it.
	 */
	LatLng origin;
	/**
	 * Parsed from the business's latitude and longitude strings in onCreateView, whichever
	 * location branch ran.
	 */
	LatLng destination;
	ProgressDialog mPdialoge;

	public MapDirections(int result) {
		type_flag = result;
	}

	public MapDirections() {
		this(-1);
	}

	/**
	 * Raw GPS coordinates; the string copies are only used for logging.
	 */
	double lat1, long1;
	String stringLatitude, stringLongitude;
	String encodedString;
	float lat2;
	float long2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The dialog cannot be cancelled. It is dismissed in onPathSetListener when the route
		// arrives, at once when there is no location, and when the view is destroyed.
		mPdialoge = new ProgressDialog(getActivity());

		mPdialoge.setMessage("Retrieving Route Please Wait ...");

		mPdialoge.setCancelable(false);

		mPdialoge.show();

		View v = inflater.inflate(R.layout.activity_mapdirection, container,
				false);

		// latitude and longitude are declared further down, but as field initializers they already
		// hold their values when onCreateView runs.
		loc1 = new Location("Loc in Radius");
		loc1.setLatitude(latitude);
		loc1.setLongitude(longitude);
		Location loc = new Location("Loc in Radius");
		loc.setLatitude(17.4034949);
		loc.setLongitude(78.4562869);
		loclist.add(loc);

		GPSTracker gpsTracker = new GPSTracker(getActivity());

		// Only with a fix is origin set and the map set up; otherwise the settings prompt is shown
		// and the dialog closed at once.
		if (gpsTracker.canGetLocation()) {

			lat1 = gpsTracker.latitude;
			long1 = gpsTracker.longitude;
			stringLatitude = String.valueOf(lat1);
			stringLongitude = String.valueOf(long1);
			Log.d("latlong are",
					stringLatitude + " ---- " + stringLongitude);
			if (BusinessProfileFragment.flagprofile) {
				Log.d("latlong 2 are",
						MyListings.businesslist.get(MyListings.POSITION).latitude
								+ " ---- "
								+ MyListings.businesslist.get(MyListings.POSITION).longitude);
			} else {
				Log.d("latlong 2 are",
						SearchResult.businesslist.get(SearchResult.POSITION).latitude
								+ " ---- "
								+ SearchResult.businesslist.get(SearchResult.POSITION).longitude);
			}
			// Must come before setUpMapIfNeeded, since setUpMap places the "Your Position" marker
			// and the camera target at origin.
			origin = new LatLng(lat1, long1);

			setUpMapIfNeeded();

		} else {
			// Can't connect to the network and GPS is not available, ask the
			// user to turn on the GPS
			gpsTracker.showSettingsAlert();
			mPdialoge.dismiss();
		}

		// Double.parseDouble throws NumberFormatException if a stored coordinate string is not
		// numeric.
		if (BusinessProfileFragment.flagprofile) {
			destination = new LatLng(
					Double.parseDouble(MyListings.businesslist.get(MyListings.POSITION).latitude),
					Double.parseDouble(MyListings.businesslist.get(MyListings.POSITION).longitude));
			Log.e("i am", "in if condition");
		} else {
			destination = new LatLng(
					Double.parseDouble(SearchResult.businesslist.get(SearchResult.POSITION).latitude),
					Double.parseDouble(SearchResult.businesslist.get(SearchResult.POSITION).longitude));
		}

		Navigator nav = new Navigator(mMap, origin, destination);
		nav.findDirections(true);
		// Registering this fragment means onPathSetListener is called with the route, which closes
		// the progress dialog.
		nav.setOnPathSetListener(MapDirections.this);

		((FragmentChangeActivity) getActivity()).getSlidingMenu()
				.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		btnnavigate = (Button) v.findViewById(R.id.okbtn);
		// The click handler builds its URL from origin, so the button stays disabled when there
		// was no fix.
		btnnavigate.setEnabled(origin != null);
		btnnavigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// saddr is the start and daddr the destination; for example origin 10.5,20.25 and
				// destination 11.0,21.0 give saddr=10.5,20.25&daddr=11.0,21.0.
				Intent navigation = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr="
								+ origin.latitude + "," + origin.longitude
								+ "&daddr=" + destination.latitude + ","
								+ destination.longitude));
				startActivity(navigation);
			}
		});

		((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle(
				"Get Directions");

		return v;
	}

	/**
	 * Fixed coordinates used only to build loc1.
	 */
	double latitude = 17.385044;
	double longitude = 78.486671;

	/**
	 * Finds the SupportMapFragment with id map in the activity's fragment manager; if getMap
	 * returns null the map is not ready, no markers are placed and mMap stays null.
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
	 * Adds the device marker, the business marker titled with its tag and an info window adapter,
	 * then animates the camera to origin at zoom 12.
	 */
	private void setUpMap() {

		mMap.addMarker(new MarkerOptions().position(origin).title("Your Position"));
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(origin).zoom(12).build();
		if (BusinessProfileFragment.flagprofile) {
			mMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(Double
									.parseDouble(MyListings.businesslist.get(MyListings.POSITION).latitude), Double
									.parseDouble(MyListings.businesslist.get(MyListings.POSITION).longitude))).title(MyListings.businesslist.get(MyListings.POSITION).tag));
			// getInfoWindow returns null, so the Maps library keeps its default window frame and
			// fills it with getInfoContents.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				LatLng pos;

				@Override
				public View getInfoWindow(Marker arg0) {

					return null;
				}

				@SuppressLint("InflateParams")
				@Override
				public View getInfoContents(Marker arg0) {
					pos = arg0.getPosition();

					Location l1 = new Location("mylocation");

					l1.setLatitude(origin.latitude);
					l1.setLongitude(origin.longitude);

					Location l2 = new Location("otherlocation");
					l2.setLatitude(pos.latitude);
					l2.setLongitude(pos.longitude);
					Log.e("distance is", "" + l1.distanceTo(l2));

					Log.e("lat long are", String.valueOf(pos.latitude) + "---"
							+ origin.latitude);

					View v = null;
					// A marker within 10 metres of origin is treated as the device's own: the
					// device marker has distance 0 and gets "Your Position" with no category,
					// while a business 2 km away gets its tag and category.
					if (l1.distanceTo(l2) <= 10) {
						v = getActivity().getLayoutInflater().inflate(R.layout.mapbaloon, null);
						TextView name = (TextView) v.findViewById(R.id.businessname);
						name.setText("Your Position");
						TextView category = (TextView) v.findViewById(R.id.category);
						category.setVisibility(View.GONE);
					} else {

						v = getActivity().getLayoutInflater().inflate(R.layout.mapbaloon, null);
						TextView name = (TextView) v.findViewById(R.id.businessname);
						name.setText(MyListings.businesslist.get(MyListings.POSITION).tag);
						TextView category = (TextView) v.findViewById(R.id.category);
						// Shows the category up to its first "|", so "Food|Cafe" becomes "Food";
						// with no "|", indexOf returns -1 and substring throws
						// StringIndexOutOfBoundsException.
						category.setText(MyListings.businesslist.get(MyListings.POSITION).category
										.substring(
												0,
												MyListings.businesslist.get(MyListings.POSITION).category.indexOf("|")));

					}
					return v;
				}
			});

		} else {
			// Same marker and info window rules as the MyListings branch, reading SearchResult's
			// list and position instead.
			marker2 = mMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(Double
									.parseDouble(SearchResult.businesslist.get(SearchResult.POSITION).latitude), Double
									.parseDouble(SearchResult.businesslist.get(SearchResult.POSITION).longitude))).title(SearchResult.businesslist.get(SearchResult.POSITION).tag));
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				LatLng pos;

				@Override
				public View getInfoWindow(Marker arg0) {

					return null;
				}

				@SuppressLint("InflateParams")
				@Override
				public View getInfoContents(Marker arg0) {
					pos = arg0.getPosition();

					Location l1 = new Location("mylocation");

					l1.setLatitude(origin.latitude);
					l1.setLongitude(origin.longitude);

					Location l2 = new Location("otherlocation");
					l2.setLatitude(pos.latitude);
					l2.setLongitude(pos.longitude);
					Log.e("distance is", "" + l1.distanceTo(l2));

					Log.e("lat long are 222", String.valueOf(pos.latitude) + "---"
									+ origin.latitude);

					View v = null;
					if (l1.distanceTo(l2) <= 10) {
						Log.e("i am in\t", "if condiiton 22");
						v = getActivity().getLayoutInflater().inflate(R.layout.mapbaloon, null);
						TextView name = (TextView) v.findViewById(R.id.businessname);
						name.setText("Your Position");
						TextView category = (TextView) v.findViewById(R.id.category);
						category.setVisibility(View.GONE);
					} else {

						Log.e("hello", "i am in else 22");
						v = getActivity().getLayoutInflater().inflate(R.layout.mapbaloon, null);
						TextView name = (TextView) v.findViewById(R.id.businessname);
						name.setText(SearchResult.businesslist.get(SearchResult.POSITION).tag);
						TextView category = (TextView) v.findViewById(R.id.category);
						category.setText(SearchResult.businesslist.get(SearchResult.POSITION).category
										.substring(
												0,
												SearchResult.businesslist.get(SearchResult.POSITION).category.indexOf("|")));

					}
					return v;
				}
			});

		}

		// Runs after both markers are added, in either branch.
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	// the fragment is closed down and removed from the act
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

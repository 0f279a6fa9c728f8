/*
 * Reads a position once, in the constructor. It tries the GPS provider, then the network one,
 * skipping any provider that is disabled, and keeps the first last-known location it finds.
 * canGetLocation tells whether latitude and longitude were set; if not, both stay 0. No updates
 * are requested, so nothing in this class changes the values after construction.
 */
package com.prajas.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known position from the GPS or the network provider, whichever is enabled.
 */
public class GPSTracker {

	private final Context mContext;
	private boolean canGetLocation = false;
	public double latitude;
	public double longitude;

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	private void getLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (!locationManager.isProviderEnabled(provider)) {
					continue;
				}
				// Null when the provider has no fix yet; the loop then tries the next provider.
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					canGetLocation = true;
					return;
				}
			}
		} catch (SecurityException e) {
			// Refused location permission ends up here and leaves canGetLocation false.
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/** Asks to turn location on, and opens the location settings on Settings. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
		.setTitle("GPS settings")
		.setMessage("GPS is not enabled. Do you want to go to settings menu?")
		.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton("Cancel", null)
		.show();
	}
}

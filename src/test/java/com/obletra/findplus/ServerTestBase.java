/*
 * Each test gets a new StubServer on a free port, with the JVM HTTP proxy properties pointed at it
 * and a telephony country of "in". The static helpers sign in, start the main activity, read the
 * content and menu frames, and fake a GPS fix. waitFor is the one way every test lets background
 * work and main-looper tasks finish before checking results.
 */
package com.obletra.findplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

import com.obletra.findplus.server.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a fresh web-service stand-in for each test and points every address the app names at it
 * through the JVM's proxy setting, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, which port() then reports.
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The country is set for both network and SIM. StartTest expects the number field to open
		// prefilled with 91.
		shadowOf(tm).setNetworkCountryIso("in");
		shadowOf(tm).setSimCountryIso("in");
	}

	@After
	public void stopServer() {
		// Some tests stop the server earlier, on purpose, to exercise failure paths.
		server.stop();
	}

	/** Signs in as the seed's user 1, Rahul Sharma, as MobilePinFragment does. */
	public static void logIn() {
		// The last argument is the sid 1 that the messaging tests use as to_sid.
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Rahul Sharma", "919876543210",
				"2013-05-14", "Fort, Mumbai", "user1.png", "1");
	}

	/** Opens the app's main activity and waits for the categories and working hours to load. */
	public static FragmentChangeActivity startApp() throws Exception {
		FragmentChangeActivity activity = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		// categories and availabletimes are static lists. Waiting for more than one entry ensures
		// index 1, which StartTest reads, exists.
		waitFor(() -> FragmentChangeActivity.categories.size() > 1 && FragmentChangeActivity.availabletimes.size() > 1);
		return activity;
	}

	public static Fragment content(FragmentChangeActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public static Fragment menu(FragmentChangeActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	/** Grants the location permissions and puts the device at the given place. */
	public static void locate(double lat, double lng) {
		Context app = RuntimeEnvironment.getApplication();
		// Without both permissions granted, the app cannot read the last known location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled, or the pincode button shows the GPS settings dialog
		// instead.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Runs the main looper until the condition holds, while background tasks reach the server. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs everything posted to the main thread so far, including results that
			// background tasks have delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep lets background threads reach the server before the looper is idled
			// again.
			Thread.sleep(20);
		}
	}
}

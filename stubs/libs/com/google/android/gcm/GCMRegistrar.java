// Stand-in for the GCM client library (push-service stand-in): registration ids are made up
// locally, kept in SharedPreferences and handed to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/**
	 * Empty; the GCM library throws UnsupportedOperationException on a device that cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Empty; the GCM library throws IllegalStateException for a manifest missing GCM's permissions
	 * or receiver.
	 */
	public static void checkManifest(Context context) {
	}

	/** "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString("regId", regId).commit();
		context.startService(serviceIntent(context).putExtra("registration_id", regId));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove("regId").putBoolean("onServer", false).commit();
		context.startService(serviceIntent(context).putExtra("unregistered", regId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void onDestroy(Context context) {
	}

	private static Intent serviceIntent(Context context) {
		return new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

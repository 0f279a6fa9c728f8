/*
 * Entry activity that starts FragmentChangeActivity and finishes at once, so back from there does
 * not return here. It also holds two static flags shared between screens.
 */
package com.obletra.findplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens FragmentChangeActivity and finishes. BACK_FLAG tells onBackPressed to pop
 * the back stack; current_holder names the list a business profile was opened from.
 */
public class SplashActivity extends Activity {

	public static boolean BACK_FLAG = false;
	public static String current_holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing right after starting removes the splash from the task.
		startActivity(new Intent(this, FragmentChangeActivity.class));
		finish();
	}
}

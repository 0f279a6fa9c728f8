/*
 * Profile form of first name, last name and location, all required. With a login session it
 * prefills from the FindWorker preferences, and SaveProfile posts an update by sid. Without one it
 * is the Connect pager's last page and posts a registration by MainFragment.MOBILE_NO. On success
 * an update rewrites the session and returns to the dashboard. A registration creates the session
 * from the server's user record and replaces the content and the menu.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.prajas.utilities.JSONParser;
import com.throrinstudio.android.common.libs.validator.Form;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registration page of the Connect pager (no login session: register.php) and the profile
 * editor of the dashboard (logged in: updateprofile.php).
 */
@SuppressLint("ValidFragment")
public class UpdateProfileFragment extends Fragment {

	private int mLayoutRes = -1;
	EditText fname, lname, location;
	Button btnsubmit;
	List<Validator> mValidlist = new ArrayList<Validator>();
	Form mForm;
	SessionManager session;
	SharedPreferences pref;
	ProgressDialog pDialog;

	public UpdateProfileFragment(int layoutRes) {
		mLayoutRes = layoutRes;
		setRetainInstance(true);
	}

	public UpdateProfileFragment() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}
		View v = inflater.inflate(mLayoutRes, container, false);
		pDialog = new ProgressDialog(getActivity());
		session = new SessionManager(getActivity());
		pref = getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE);
		fname = (EditText) v.findViewById(R.id.et_fname);
		lname = (EditText) v.findViewById(R.id.et_lname);
		location = (EditText) v.findViewById(R.id.et_location);
		btnsubmit = (Button) v.findViewById(R.id.btn_submit);
		mValidlist.clear();
		mValidlist.add(new Validator(fname, "First Name", getActivity()));
		mValidlist.add(new Validator(lname, "Last Name", getActivity()));
		mValidlist.add(new Validator(location, "Location", getActivity()));
		mForm = new Form();
		for (Validator v1 : mValidlist) {
			mForm.addValidates(v1.mValidate);
		}
		if (session.checkLogin()) {
			// the stored name is "First Last"
			String name = pref.getString(SessionManager.KEY_NAME, "");
			// Splits at the first space: "Ann Lee Ray" gives "Ann" and "Lee Ray", and a name with
			// no space goes wholly into the first name.
			int sp = name.indexOf(" ");
			fname.setText(sp < 0 ? name : name.substring(0, sp));
			lname.setText(sp < 0 ? "" : name.substring(sp + 1));
			location.setText(pref.getString(SessionManager.KEY_ADDRESS, ""));
			((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Update Profile");
		} else {
			// a page of the Connect pager, built beside the others
			((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Connect");
		}
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mForm.validate()) {
					// The mode is read again at click time rather than kept from onCreateView.
					new SaveProfile(session.checkLogin()).execute();
				}
			}
		});
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mLayoutRes", mLayoutRes);
	}

	public class SaveProfile extends AsyncTask<Integer, Integer, Integer> {
		boolean update;
		JSONObject json, user;
		String first, last, loc;

		SaveProfile(boolean update) {
			this.update = update;
		}

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before the background work starts, since views must not be
			// touched from doInBackground.
			first = fname.getText().toString().trim();
			last = lname.getText().toString().trim();
			loc = location.getText().toString().trim();
			pDialog.setCancelable(false);
			pDialog.setMessage(update ? "Updating Profile, Please Wait..." : "Registering, Please Wait...");
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (update) {
					params.add(new BasicNameValuePair("sid", pref.getString(SessionManager.KEY_SID, "")));
				} else {
					// Registration sends the mobile number held by MainFragment, the Connect
					// pager's first page.
					params.add(new BasicNameValuePair("mobile", MainFragment.MOBILE_NO));
				}
				params.add(new BasicNameValuePair("fname", first));
				params.add(new BasicNameValuePair("lname", last));
				params.add(new BasicNameValuePair("location", loc));
				json = new JSONParser().makeHttpRequest(update ? "http://api.example/webservice/updateprofile.php"
						: "http://api.example/webservice/register.php", "POST", params);
				// Only a success field of "1" counts. A registration also needs the first object
				// of the user array; if it is absent, the JSONException leads to 0.
				if (json != null && json.getString("success").equals("1")) {
					if (!update) {
						user = json.getJSONArray("user").getJSONObject(0);
					}
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pDialog.dismiss();
			if (result != 1) {
				new AlertDialog.Builder(getActivity()).setMessage("Please Check your Internet Connection !!!")
						.setPositiveButton("OK", null).show();
				return;
			}
			// An exception after a successful answer, such as a missing user field, is only
			// logged, and by then the dialog is already closed.
			try {
				// Rebuilt as "First Last", the form the prefill splits at its first space.
				String name = first + " " + last;
				FragmentManager fm = getActivity().getSupportFragmentManager();
				if (update) {
					// Keeps the stored image while replacing the name and location.
					session.createLoginSession2(name, loc, pref.getString(SessionManager.KEY_IMG, ""));
					// back to the dashboard that opened this page
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
					} else {
						fm.beginTransaction().replace(R.id.content_frame, new ProfileFragment(R.layout.activity_profile)).commit();
					}
				} else {
					// Registration date, location, photo and sid come from the server's record,
					// not from the form.
					session.createLoginSession(name, MainFragment.MOBILE_NO, user.getString("registration_date"),
							user.getString("Location"), user.getString("Photo"), user.getString("sid"));
					FragmentChangeActivity.isLoggedIn = true;
					fm.beginTransaction().replace(R.id.content_frame, new SearchFragment(R.layout.activity_search)).commit();
					// The menu frame is replaced too, so the logged-in menu appears together with
					// the search screen.
					fm.beginTransaction().replace(R.id.menu_frame, new UserMenuFragment()).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

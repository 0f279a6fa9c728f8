/*
 * Second page of the business form, holding the address and contact fields. Address, city, zip
 * code and mobile are required, and when updating the fields are prefilled from
 * UpdateBusinessPager's statics. After validation, Save runs SaveBusiness: it builds the request
 * on the UI thread and posts it in the background. On success it shows My Business(es), and on
 * failure a connection alert. Page 1's Next must have run first, because its statics supply half
 * the request.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.prajas.utilities.GPSTracker;
import com.prajas.utilities.JSONParser;
import com.throrinstudio.android.common.libs.validator.Form;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Page 2 of AddBusinessPager and UpdateBusinessPager. Save sends page 1's values (the statics of
 * UpdateBusinessFragment) with this page's: add_business.php for the user's new business, or
 * update_business.php for BusinessProfileFragment.CURR_SID; then My Business(es) is shown.
 */
@SuppressLint("ValidFragment")
public class UpdateBusiness2 extends Fragment {

	private int mLayoutRes = -1;
	// made by AddBusinessPager while its BACK_FLAG2 is true, else by UpdateBusinessPager
	boolean adding = AddBusinessPager.BACK_FLAG2 != null && AddBusinessPager.BACK_FLAG2;
	EditText address, city, state, zipcode, officeno, mobile;
	Button btnsave;
	List<Validator> mValidlist = new ArrayList<Validator>();
	Form mForm;
	ProgressDialog pDialog;

	public UpdateBusiness2(int layoutRes) {
		mLayoutRes = layoutRes;
		// A retained instance keeps the layout id and the adding flag across configuration
		// changes.
		setRetainInstance(true);
	}

	public UpdateBusiness2() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}
		View v = inflater.inflate(mLayoutRes, container, false);
		// Made again for each view, because a dialog is tied to the current activity.
		pDialog = new ProgressDialog(getActivity());
		address = (EditText) v.findViewById(R.id.et_address);
		city = (EditText) v.findViewById(R.id.et_city);
		state = (EditText) v.findViewById(R.id.et_state);
		zipcode = (EditText) v.findViewById(R.id.et_zipcode);
		officeno = (EditText) v.findViewById(R.id.et_officeno);
		mobile = (EditText) v.findViewById(R.id.et_mobile);
		btnsave = (Button) v.findViewById(R.id.btn_save);

		// Cleared first, so a retained fragment drops the validators of its earlier view before
		// adding those for the new fields.
		mValidlist.clear();
		mValidlist.add(new Validator(address, "Address", getActivity()));
		mValidlist.add(new Validator(city, "City", getActivity()));
		mValidlist.add(new Validator(zipcode, "Zip Code", getActivity()));
		mValidlist.add(new Validator(mobile, "Mobile No", getActivity()));
		mForm = new Form();
		for (Validator v1 : mValidlist) {
			mForm.addValidates(v1.mValidate);
		}

		// State and office number are prefilled too, but no validator checks them.
		if (!adding) {
			address.setText(UpdateBusinessPager.address1);
			city.setText(UpdateBusinessPager.city1);
			state.setText(UpdateBusinessPager.state1);
			zipcode.setText(UpdateBusinessPager.zipcode1);
			officeno.setText(UpdateBusinessPager.busno1);
			mobile.setText(UpdateBusinessPager.mobno1);
		}

		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validate checks every added validator, and the request is sent only when all of
				// them pass.
				if (mForm.validate()) {
					new SaveBusiness().execute();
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

	public class SaveBusiness extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Filled in onPreExecute on the UI thread, then read by doInBackground.
		 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			// Updating keeps the coordinates UpdateBusinessPager loaded; adding replaces them with
			// the device's current position.
			String lat = UpdateBusinessPager.stringlat, lang = UpdateBusinessPager.stringlong;
			if (adding) {
				// A new business is tied to the logged-in user's sid from the FindWorker
				// preferences.
				params.add(new BasicNameValuePair("user_sid",
						getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE).getString(SessionManager.KEY_SID, "")));
				GPSTracker gps = new GPSTracker(getActivity());
				// When no location is known, both coordinates are sent as "0".
				lat = gps.canGetLocation() ? String.valueOf(gps.latitude) : "0";
				lang = gps.canGetLocation() ? String.valueOf(gps.longitude) : "0";
			} else {
				// An update names the business by the sid of the profile that is shown.
				params.add(new BasicNameValuePair("sid", BusinessProfileFragment.CURR_SID));
			}
			// Page 1's values, read from its statics as its Next left them.
			params.add(new BasicNameValuePair("Title", UpdateBusinessFragment.TITLE));
			params.add(new BasicNameValuePair("fname", UpdateBusinessFragment.NAME));
			params.add(new BasicNameValuePair("Category", UpdateBusinessFragment.CATEGORY));
			params.add(new BasicNameValuePair("subcat", UpdateBusinessFragment.SUBCAT));
			params.add(new BasicNameValuePair("Products", UpdateBusinessFragment.PRODUCTS));
			params.add(new BasicNameValuePair("MoreInfo", UpdateBusinessFragment.MOREINFO));
			params.add(new BasicNameValuePair("WorkingHours", UpdateBusinessFragment.WORKINGHOURS));
			// Field values are trimmed, so text padded with spaces is sent without them.
			params.add(new BasicNameValuePair("Address", address.getText().toString().trim()));
			params.add(new BasicNameValuePair("City", city.getText().toString().trim()));
			params.add(new BasicNameValuePair("State", state.getText().toString().trim()));
			params.add(new BasicNameValuePair("ZipCode", zipcode.getText().toString().trim()));
			params.add(new BasicNameValuePair("OfficeNo", officeno.getText().toString().trim()));
			params.add(new BasicNameValuePair("Mobile", mobile.getText().toString().trim()));
			params.add(new BasicNameValuePair("lat", lat));
			params.add(new BasicNameValuePair("lang", lang));
			pDialog.setCancelable(false);
			pDialog.setMessage("Saving Business Details, Please Wait...");
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {
				// The endpoint depends on adding; the parameters differ only in user_sid against
				// sid and in where lat and lang come from.
				JSONObject json = new JSONParser().makeHttpRequest(adding
						? "http://business-directory.example/webservice/add_business.php"
						: "http://business-directory.example/webservice/update_business.php", "POST", params);
				// Only a success field equal to "1" counts. A null answer, any other value or any
				// exception gives 0.
				if (json != null && json.getString("success").equals("1"))
					return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pDialog.dismiss();
			// Every failure, whether from the server or the network, shows the same connection
			// alert and stays on the form.
			if (result != 1) {
				new AlertDialog.Builder(getActivity()).setMessage("Please Check your Internet Connection !!!")
						.setPositiveButton("OK", null).show();
				return;
			}
			try {
				// On success My Business(es) replaces the pager in the content frame; any
				// exception here is only logged.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new MyListings(0, 0)).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

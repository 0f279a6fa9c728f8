/*
 * Shows live suggestions while the user types. Each change to the search box starts a
 * SearchBusiness task, which sends the typed text and a zip code to the search web service and
 * builds a new adapter plus a parallel list of title and category rows. On the UI thread the task
 * then swaps these in for the static adapter and businesslist. The zip code is taken from
 * SearchFragment: the last six characters of its PINCODE, unless its textInserted flag is set, in
 * which case the text of its pincode field is sent. Clicking a row stores its title in KEYWORD,
 * pops the top back-stack entry and hides the soft keyboard.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prajas.utilities.JSONParser;
import com.throrinstudio.android.common.libs.validator.Form;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check flags the constructor that takes an argument. When the framework
 * recreates this fragment it uses the no-argument constructor, so mLayoutRes comes back only
 * through the saved bundle.
 */
@SuppressLint("ValidFragment")
public class SearchFragment2 extends ListFragment {
	/**
	 * Static, and replaced together with the shown adapter by the task that filled both in the
	 * same order, so a clicked list position indexes the same row here.
	 */
	public static List<SampleItem> businesslist = new ArrayList<SampleItem>();
	/**
	 * Read on the UI thread by the watcher and also from doInBackground, which runs on a
	 * background thread.
	 */
	EditText searchtext;
	ProgressDialog pDialog;
	private int mLayoutRes = -1;
	/**
	 * Made visible when a finished search leaves no rows, and invisible otherwise.
	 */
	ImageView mNodata;
	/**
	 * Set to the title of the clicked row.
	 */
	public static String KEYWORD;
	public static String SID;
	public static String PINCODE;

	ViewPager vp;

	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	SharedPreferences prefs;
	ImageButton btnsearch;

	Form mForm;
	AsyncTask<Void, Void, Void> mRegisterTask;
	List<Validator> mValidlist = new ArrayList<Validator>();
	/**
	 * Static and replaced by the adapter of each finished task, so it always refers to what the
	 * list currently shows.
	 */
	public static SampleAdapter adapter;
	Boolean checkuser;
	SessionManager session;

	/**
	 * The retained instance keeps mLayoutRes across configuration changes, and onSaveInstanceState
	 * saves it for a recreated fragment.
	 */
	public SearchFragment2(int layoutRes) {
		mLayoutRes = layoutRes;
		setRetainInstance(true);
	}
	/**
	 * Leaves mLayoutRes at -1 until a saved bundle restores it.
	 */
	public SearchFragment2() {
		this(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}

		// These static flags are set before the connectivity check, so they are set even when the
		// device is offline.
		SplashActivity.BACK_FLAG=true;
		adapter = new SampleAdapter(getActivity());		
		View v = inflater.inflate(R.layout.activity_search2, container, false);
		mNodata=(ImageView)v.findViewById(R.id.nodata);

		cd = new ConnectionDetector(getActivity());
		SearchFragment.SEARCH_FLAG = true;

		// When offline, only the alert is shown. No list adapter, text watcher or title is
		// installed, so typing starts no search.
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(
					getActivity(),
					"Internet Connection Error",
					"Please connect to working Internet connection",
					false);
		}
		else
		{
			setListAdapter(adapter);

			searchtext=(EditText)v.findViewById(R.id.txtsearch);

			searchtext.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {								

					// Every change, deletions included, starts a separate task that reads the
					// box's text when it runs.
					new SearchBusiness().execute();

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			});
			((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Search");

		}
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		SplashActivity.current_holder="Search";
		// Depends on businesslist holding rows in the same order as the adapter that is shown.
		KEYWORD=businesslist.get(position).title;
		// On an empty back stack nothing is popped.
		if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0)
		{
			getActivity().getSupportFragmentManager().popBackStack();		
		}

		// If no view has focus, getCurrentFocus returns null and the empty catch swallows the
		// exception, leaving the keyboard as it is.
		try{
			InputMethodManager imm = (InputMethodManager) getActivity().    
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}catch(Exception e){}



	}

	@Override 
	public void onSaveInstanceState(Bundle outState) { 
		outState.putInt("mLayoutRes", mLayoutRes); 
	} 

	/**
	 * The constructor sets only title and category; every other field stays null or 0.
	 */
	public static class SampleItem {
		public String title;
		public String category;

		public float rating;

		public String country;

		public String OfficeNo;
		public String latitude;
		public String longitude;
		public String tag;
		public String sid;
		public String user_sid;
		public String featured;
	
		public SampleItem(String title2, String category2) {
			title = title2;
			category = category2;
		}
	}


	/**
	 * Passes 0 as the row resource because getView inflates its own row layout. For example, a
	 * category of "Food" is shown as "in Food".
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one, and inflates a new row only when
			// it does not.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_keyword, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.txttitle);
			title.setText(getItem(position).title);	
			TextView description = (TextView) convertView.findViewById(R.id.txtcategory);
			description.setText("in "+getItem(position).category);
			return convertView;
		}
	}


	public class SearchBusiness extends AsyncTask<String, String, String> {
		/**
		 * Created when the task is constructed, so every search fills a fresh, empty adapter and list.
		 */
		public SampleAdapter adapter2= new SampleAdapter(getActivity());
		/**
		 * Kept index-for-index with adapter2 so that a clicked position can be looked up here
		 * after the swap.
		 */
		List<SampleItem> businesslist2 = new ArrayList<SampleItem>();
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... args) {
			try{
				// Building Parameters
				JSONParser jsonParser = new JSONParser();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Title", searchtext.getText()
						.toString()));

				Log.d("textInserted",String.valueOf(SearchFragment.textInserted));
				// Chooses the zip code source. When textInserted is true, the pincode field's
				// current text is sent as it is.
				if(SearchFragment.textInserted==false)
				{
					Log.d("SearchFragment.PINCODE.toString()",SearchFragment.pincode.getText().toString());

					// Keeps only the last six characters, so a 10-character PINCODE gives
					// substring(4). A value shorter than six characters throws, the generic catch
					// absorbs it, and the task ends with no rows.
					params.add(new BasicNameValuePair("Location_ZipCode",SearchFragment.PINCODE.substring(SearchFragment.PINCODE.length() - 6)));
				}else
				{
					Log.d("SearchFragment.pincode.getText().toString()",SearchFragment.pincode.getText().toString());

					params.add(new BasicNameValuePair("Location_ZipCode",SearchFragment.pincode.getText().toString()));		
				}

				// Make a search request URL
				JSONObject json = jsonParser.makeHttpRequest(
						"http://search-service.example/webservice/search4.php", "GET", params);
				// A null response leaves both collections empty, so onPostExecute shows the
				// no-data image.
				if (json != null) {
					adapter2.clear();
					businesslist2.clear();					
					// The array is looked up again on each pass. A missing key throws
					// JSONException, and any rows added before the failure remain.
					for(int i=0;i<json.getJSONArray("location").length();i++)
					{						

						JSONObject business=json.getJSONArray("location").getJSONObject(i);

						// The adapter and the list each get their own equal item, added in the
						// same order so that their indexes match.
						adapter2.add(new SampleItem(business.getString("Title"),business.getString("Category")));
						businesslist2.add(new SampleItem(business.getString("Title"),business.getString("Category")));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			try {
				adapter.clear();
				// The static adapter and list are replaced by this task's after the old adapter is
				// emptied.
				adapter=adapter2;
				businesslist=businesslist2;
				setListAdapter(adapter);

				// If the box has been emptied by the time the task ends, the fetched rows are
				// dropped. Because adapter is now adapter2, the check below sees it empty and
				// shows the no-data image.
				if(searchtext.getText().toString().isEmpty())
					adapter.clear();

				if(adapter2.isEmpty())
				{
					mNodata.setVisibility(View.VISIBLE);
				}else
				{
					mNodata.setVisibility(View.INVISIBLE);
				}

			}catch( Exception e) {

			}
			super.onPostExecute(file_url);
		}
	}




}

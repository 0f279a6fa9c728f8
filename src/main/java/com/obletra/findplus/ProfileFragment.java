/*
 * Builds the user dashboard: onCreateView fills the name, phone, member-since date and address
 * from the private "FindWorker" preferences, and wires each dashboard row to replace the content
 * frame with another fragment or to open the picture preview. The profile picture is loaded
 * asynchronously, with a placeholder drawable shown until it arrives. Last, onCreateView starts
 * getuser, which asks the web service for the listing count of the stored user sid and writes it
 * into the total label on the UI thread. The layout id given to the constructor survives
 * recreation through the saved-state bundle.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prajas.utilities.ImageLoader;
import com.prajas.utilities.JSONParser;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check that fragments expose only a no-argument constructor. The framework
 * recreates fragments through that constructor, so the value passed to the int constructor is
 * restored from the bundle instead.
 */
@SuppressLint("ValidFragment")
public class ProfileFragment extends Fragment {
	/**
	 * Starts at -1 when no layout is given. It is only stored, saved and restored; the inflated
	 * layout is always activity_profile.
	 */
	private int mLayoutRes = -1;
	
	public ProfileFragment() {
	    this(-1);
	}
	
	public ProfileFragment(int layoutRes) {
	   mLayoutRes = layoutRes;
	   // Keeps this instance, with its fields, across configuration changes such as rotation.
	   setRetainInstance(true);
	}
	static String MOBILE_NO, MOBILE_PIN, STATUS, STATUS2;
	TextView txtname,txtphone,txtsince,txtaddress,txttotal,profile_edit,addbusiness,mylistings;
	Boolean checkuser;
	LinearLayout profile_edit2,addbusiness2,mylistings2,messages,savedlistings;
	ProgressDialog pDialog;
	ImageButton btnsubmit;
	SharedPreferences pref;
	SessionManager session;
	JSONObject user;
	HashMap country_list;
	EditText mobno;
	String country_code;
	public static String imgurl;
	InputStream fileStream;
	SharedPreferences.Editor editor;
	ImageView image;
	/**
	 * Static, so other classes can read it. It is reset on every view creation and set true only
	 * just before the profile editor is opened.
	 */
	public static Boolean BACK_FLAG=false;
	String image_url;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A recreated fragment comes back through the no-argument constructor with -1, so the
		// saved layout id is read back here.
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}
		pDialog = new ProgressDialog(getActivity());
		SearchFragment.SEARCH_FLAG = true;
		BACK_FLAG = false;
		View v = inflater.inflate(R.layout.activity_profile,container, false);
		
		((FragmentChangeActivity)getActivity()).getSupportActionBar().setTitle(
				"Dashboard");
		session = new SessionManager(getActivity()); 
		pref = getActivity().getSharedPreferences("FindWorker", Context.MODE_PRIVATE);
		editor = pref.edit();
		Log.d("moblie number us",pref.getString("nubmer", ""));
		txtname = (TextView)v.findViewById(R.id.username);
		txtphone = (TextView)v.findViewById(R.id.phonetext);
		txtsince = (TextView)v.findViewById(R.id.sincetext);
		txtaddress = (TextView)v.findViewById(R.id.addresstext);
		profile_edit = (TextView)v.findViewById(R.id.profile_edit);
		profile_edit2 = (LinearLayout)v.findViewById(R.id.editlayout);
		mylistings = (TextView)v.findViewById(R.id.mylistings);
		mylistings2 = (LinearLayout)v.findViewById(R.id.listings);
		txttotal = (TextView)v.findViewById(R.id.totalbusiness);
		messages = (LinearLayout)v.findViewById(R.id.messeges);
        messages.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Replaced without addToBackStack, so Back does not return here through the
				// fragment stack; only the edit row below adds a back-stack entry.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MessageFragment(0)).commit();
			}
		});
        
        savedlistings = (LinearLayout)v.findViewById(R.id.listings12);
        savedlistings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The same class serves the saved-listings row and the own-listings row. The
				// second argument is 1 here and 0 there.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MyListings(0,1)).commit();
			
			}
		});
		
		txtname.setText(pref.getString("name", ""));
		// The stored number carries no plus sign, so a stored 15551234 shows as +15551234.
		// "nubmer" is the key as it is stored.
		txtphone.setText("+"+pref.getString("nubmer", ""));
		String s ="";
		// Turns the stored yyyy-MM-dd date into dd-MM-yyyy, so 2014-03-09 shows as 09-03-2014. If
		// the stored value does not parse, s stays empty and the label is blank.
		try {
			Date d1 = new SimpleDateFormat("yyyy-MM-dd").parse(pref.getString("since", ""));
			s = new SimpleDateFormat("dd-MM-yyyy").format(d1);
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		txtsince.setText(s);
		
        txtaddress.setText(pref.getString("address", ""));
        addbusiness2 = (LinearLayout)v.findViewById(R.id.havebusiness);
        addbusiness2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new AddBusinessPager(R.layout.activity_addbusiness)).commit();
			}
			
		});	
        mylistings2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MyListings(0,0)).commit();
			}
		});
        if(pref.getString("image", "")!=null)
    	{
        	
    		int loader = R.drawable.no_img;
        	image = (ImageView)v.findViewById(R.id.profile_img);
    		
    		// The stored file name is appended to the same backend pictures path that Reviews uses
    		// for reviewer pictures.
    		image_url = "http://backend.example/files/pictures/" + pref.getString("image", "");
    		ImageLoader imgLoader = new ImageLoader(getActivity());

    		// loader - placeholder image shown until the picture is loaded
    		imgLoader.DisplayImage(image_url, loader, image);
    		
    	}
        // Passes the same picture URL and the shown name to ImagePreview. CLEAR_TOP means that if
        // a preview is already in the task, the activities above it are finished and that preview
        // is reused.
        image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),ImagePreview.class);
				i.putExtra("imgurl", image_url);
				i.putExtra("Title", txtname.getText().toString());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		profile_edit2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BACK_FLAG = true;
				// This is the only row that adds a back-stack entry, so Back from the editor
				// returns to the dashboard. BACK_FLAG is set first so it is already true when the
				// editor starts.
				getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("0").replace(R.id.content_frame, new UpdateProfileFragment(R.layout.activity_updateprofile)).commit();
				
			}
		});
		// Runs the count request again each time the view is created.
		new getuser().execute();
		
		return v;
	}
	/**
	 * Hands the fragment to FragmentChangeActivity.switchContent. It does nothing when the
	 * fragment is detached or hosted by another activity.
	 */
	private void switchFragment(Fragment fragment) {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof FragmentChangeActivity) {
            FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
            fca.switchContent(fragment);
        }
    }
	
	/**
	 * Fetches the listing total off the UI thread in doInBackground; onPostExecute shows it on the
	 * UI thread. If the request throws, returns null, or has no "total", the field stays null and
	 * the label reads "Business(es) null Total".
	 */
	public class getuser extends AsyncTask<Integer,Integer,Integer>{
		String total; 
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			
			try {
				
				// instantiate our json parser
				JSONParser jsonParser = new JSONParser();
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The user sid stored in the preferences is sent as the "sid" parameter of a GET
				// request.
				nameValuePairs.add(new BasicNameValuePair("sid",pref.getString("user_sid", "")));
				JSONObject json = jsonParser.makeHttpRequest("http://backend.example/webservice/totallistings.php", "GET", nameValuePairs);
							
				if (json != null) {
					
					total = json.getString("total");
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			// The result is always 0 and onPostExecute does not use it.
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// A total of "3" shows as "Business(es) 3 Total".
			txttotal.setText("Business(es) "+total+" Total");
		}
	}
@Override
public void onSaveInstanceState(Bundle outState) {
    
    super.onSaveInstanceState(outState);
    // Saved under the same key that onCreateView reads back after recreation.
    outState.putInt("mLayoutRes", mLayoutRes);
    
}
}

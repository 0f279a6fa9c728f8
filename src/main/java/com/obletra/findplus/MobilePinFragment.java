/*
 * Checks a phone number at a PIN screen and, for a user not yet marked as known, signs them in
 * from the server profile. The button handler accepts the typed PIN when it matches
 * MainFragment.MOBILE_PIN or when MainFragment.callflag is set. A user flagged by
 * MainFragment.checkuser is sent to pager page 3; any other user goes through checkpass. checkpass
 * fetches the profile for MainFragment.MOBILE_NO and keeps its first record in the shared field
 * user, then starts FetchSavedListings with that record's sid. FetchSavedListings stores each
 * saved listing in the local database and then swaps in the search and menu fragments.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prajas.utilities.JSONParser;
import com.throrinstudio.android.common.libs.validator.Form;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MobilePinFragment extends Fragment {
	// Layout resource inflated for this fragment.
	private int mLayoutRes = -1;


	EditText pinno;
	
	/**
	 * PASSWORD receives the accepted PIN; STATUS is written by checkpass as "true" or "false".
	 */
	public static String PASSWORD, STATUS, STATUS2, MOBILE_PIN;
	public static EditText staticpin;
	 Form mForm ;
	 List<Validator> mValidlist = new ArrayList<Validator>();

	 Timer T,T2;
	SessionManager session;
	 
	 /**
	  * First element of the profile response's "user" array, written in the background and read
	  * again in onPostExecute.
	  */
	 JSONObject user;
		/**
		 * setRetainInstance(true) keeps this instance across activity recreation, so mLayoutRes,
		 * checkflag and the validator list survive with it.
		 */
		public MobilePinFragment(int layoutRes, int checkflag) {
		setRetainInstance(true);
		mLayoutRes = layoutRes;
		this.checkflag = checkflag;
	}

	// custom constructor with a default parameter
	public MobilePinFragment() {

		// When this constructor is used, mLayoutRes starts at -1 and must be replaced from the
		// saved state before inflation.
		this(-1, 3);
			}

	
	public static Button btnlogin;

	ProgressDialog pDialog;
	int counter=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads back the id that onSaveInstanceState stored.
		if (savedInstanceState != null) {
			mLayoutRes = savedInstanceState.getInt("mLayoutRes");
		}
		pDialog = new ProgressDialog(getActivity());

	
		
		View view = inflater.inflate(mLayoutRes, container, false);
		
		pinno=(EditText) view.findViewById(R.id.pinno);
		// Because the instance is retained, the list outlives old views; clearing it stops
		// validators for a previous EditText piling up.
		mValidlist.clear();
		mValidlist.add(new Validator(pinno,"Pin No",getActivity()));
		
		mForm = new Form();
        for(Validator v : mValidlist) {
            mForm.addValidates(v.mValidate);
        }
		
		
		
		Log.e("i am here in", "Mobilepin Fragment"+ MainFragment.checkuser);

		// Lets MainFragment reach this fragment's PIN field through its static reference.
		MainFragment.staticpin= pinno;
		T=new Timer();
		T2=new Timer();
		session	=	new SessionManager(getActivity());

		btnlogin = (Button)view.findViewById(R.id.btnlogin);

		
		
		btnlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	// the number is verified by its missed call, or by the PIN generated for it
	if (!MainFragment.callflag && (pinno.length()==0 || !pinno.getText().toString().equals(MainFragment.MOBILE_PIN))) {
		// Example: with callflag false, MOBILE_PIN "4821" and "4812" typed, the match fails, so
		// this toast shows and the handler returns without setting PASSWORD.
		Toast.makeText(getActivity(), "You Have Entered Wrong Password. Please Check !!!!", Toast.LENGTH_LONG).show();
		return;
	}
	if (MainFragment.checkuser==true) {
		// A known user skips the server lookup and moves straight to the fourth pager page.
		Pagerview.vp.setCurrentItem(3,true);
		PASSWORD=pinno.getText().toString();
		Toast.makeText(getActivity(), "You are now Verified", Toast.LENGTH_LONG).show();

	}
	
	else{
		PASSWORD=pinno.getText().toString();
		Toast.makeText(getActivity(), "You are now Verified", Toast.LENGTH_LONG).show();
		// The toast appears before the lookup finishes; the real outcome is decided in
		// checkpass.onPostExecute.
		new checkpass().execute();
	}
				
				
				
			}
		});
		
		
		((FragmentChangeActivity)getActivity()).getSupportActionBar().setTitle("Connect");

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mLayoutRes", mLayoutRes);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Timers are created anew in each onCreateView, so each view's pair is cancelled with it.
		T.cancel();
		T2.cancel();
	}
	

	int checkflag;

	/**
	 * Only logs which button was pressed; it takes no other action.
	 */
	final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	Log.d("Yes Button is", "Clicked");
	        	
	        	break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	        	Log.d("No Button is", "Clicked");

	        	break;
	        }
	    }
	};
	
	

	
	public class checkpass extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			pDialog.show();
			pDialog.setMessage("Authenticating User Please Wait...");
		}
		@Override
		protected Integer doInBackground(Integer... arg0) {
			// Starting at "false" means a null response or any exception leaves the lookup counted
			// as failed.
			STATUS="false";
			try {

				JSONParser jsonParser = new JSONParser();

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("name",MainFragment.MOBILE_NO));

				JSONObject json = jsonParser.makeHttpRequest("http://api.example/webservice/fetchprofile.php", "GET", params);
				
				if(json!=null){		Log.e("Response: ", "> " + json.getString("success"));

				// Read before the success check, so a response without this array throws into the
				// catch below and STATUS stays "false".
				user=json.getJSONArray("user").getJSONObject(0);

					
					
								if (json.getString("success").equals("1")) {
									STATUS="true";
								} else {
									STATUS="false";
										}
								Log.e("Rsponse 2 is", user.getString("FirstName"));
								
					
				}

			} catch (Exception e) {
				STATUS="false";
				e.printStackTrace();
			}

			
			// The return value is ignored; results travel through STATUS and user.
			return 0;
		}
		
		
		@Override
		protected void onPostExecute(Integer result) {
			pDialog.dismiss();
				try {
					// STATUS is always "true" or "false" here because doInBackground assigns it
					// first.
					if (STATUS.equals("true")) {
					
						try {
							// Must be set before FetchSavedListings runs at the end of this block,
							// since that task sends it as the sid parameter.
							user_sid = user.getString("sid");

							String name= user.getString("FirstName")+" "+user. getString("LastName");
							String address= user.getString("Location");
							// The session gets "FirstName LastName", the mobile number,
							// registration date, location, photo and sid.
							session.createLoginSession(name, MainFragment.MOBILE_NO, user.getString("registration_date"),address,user.getString("Photo"), user. getString("sid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						new FetchSavedListings().execute();
						
						
						}
						else if (STATUS.equals("false")) {

							Toast.makeText(getActivity(), "You Have Entered Wrong Password. Please Check !!!!", Toast.LENGTH_LONG).show();

						}

					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			
			}
	
	
	

		public String user_sid="";
		
		public class FetchSavedListings extends AsyncTask<String, String, String> {

			
			int check=0;
			List <String> medialist = new ArrayList<String>();
			
			/**
			 * Built when the task is constructed on the UI thread, using the fragment's activity
			 * as context.
			 */
			DatabaseHandler db = new DatabaseHandler(getActivity());
			@Override
			protected void onPreExecute() {

				
			}

			@Override
			protected String doInBackground(String... args) {

				try {

					JSONParser jsonParser = new JSONParser(); 

					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					
					params.add(new BasicNameValuePair("sid",user_sid)); 
					
					
					JSONObject json = jsonParser.makeHttpRequest("http://api.example/webservice/fetch_saved_listings.php", "GET", params); 
					
					if(json!=null){
	 					if (json.getJSONArray("location").length()>0
	 							) { 

	 						// check is 1 when at least one saved listing came back, else 0.
	 						check=1;
								
	 					} else { 

	 						check=0; 
	 						
	 					} 
	 			 	// Example: a "location" array of three objects calls addStoreItem three times,
	 			 	// once per listing sid.
	 			 	for (int i = 0; i < json.getJSONArray("location").length(); i++) {
	 			 		
	 			 		Log.d("size is", String.valueOf(json.getJSONArray("location").length()));
						JSONObject listing = json.getJSONArray("location").getJSONObject(i); 
				// Add listings	
	 						
	 						db.addStoreItem(listing.getString("sid"));
	 						
	 						
	 				
	 					
	 			 	}// end of for loop 
	 						
					}
	 			 	

				} catch (JSONException e) {
					e.printStackTrace(); 
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			
			

			@Override
			protected void onPostExecute(String result) {
				try {
					// Runs whether or not the fetch succeeded, since doInBackground catches its
					// own errors; if the fragment is detached, getActivity returns null and the
					// catch below prints the exception.
					getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame,
							new SearchFragment(R.layout.activity_search))
							.commit();
					getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.menu_frame,
							new UserMenuFragment()).commit();
					Log.e("i am here in", "postexecute fetchmedia");

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}}
		
	
}

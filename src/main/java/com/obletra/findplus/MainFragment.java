/*
 * Phone-number verification screen that pre-fills the number field with the dialling code of the
 * network country. It checks the entered number with a web service, requests a missed call and
 * waits about 30 seconds for IncomingCall to report it. requestCall does the network work off the
 * UI thread. Its onPostExecute starts one-second polling on the static T2 timer, which stops when
 * IncomingCall sets callflag or when counter reaches 30. The static fields are shared with other
 * classes and outlive the fragment's views.
 */
package com.obletra.findplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prajas.utilities.JSONParser;
import com.throrinstudio.android.common.libs.validator.Form;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MainFragment extends Fragment {
	
	EditText mobno;
	Button btnsubmit;
	List<Validator> mValidlist = new ArrayList<Validator>();
    Form mForm;
    InputStream fileStream;
    public static EditText staticpin;
    /**
     * True when the service answered status "false" for the entered number.
     */
    public static Boolean checkuser;
    static String MOBILE_PIN,MOBILE_NO;
    String country_code="";
    HashMap country_list;
    static String STATUS,STATUS2;
    ProgressDialog pDialog;
    /**
     * T2 is created per view. It is cancelled and cleared either by IncomingCall or by the polling
     * task.
     */
    public static Timer T,T2;
    /**
     * Counts the one-second ticks of the current wait.
     */
    public static int counter=0;
    public static boolean callflag=false;
    /**
     * Stays -1 until a layout is supplied; onCreateView reads a saved value back over it.
     */
    private int mLayoutRes = -1;


	  public MainFragment(int layoutRes) {
	        mLayoutRes = layoutRes;
	        // Retaining the instance keeps the fragment object, and its layout id, across
	        // configuration changes.
	        setRetainInstance(true);
	    }

	    public MainFragment() {
	        this(-1);
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        if (savedInstanceState != null) {
	        	 mLayoutRes = savedInstanceState.getInt("mLayoutRes");
	        }
	        pDialog = new ProgressDialog(getActivity());
	    	View v=inflater.inflate( mLayoutRes, container, false);
	        country_list = new HashMap();
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getSimCountryIso();
			// The network country ISO picks the dialling code; the SIM country ISO, countryCode,
			// picks the flag image.
			String codenum = tm.getNetworkCountryIso();
	
			// each entry is "<dialling code>,<ISO country code>"
			String[] rl = getResources().getStringArray(R.array.CountryCodes);
			for(int i=0; i<rl.length; i++){
	            // An entry "44,GB" gives fl "GB", compared with the upper-cased network ISO, and
	            // cl "44". If no entry matches, country_code stays "".
	            String fl=rl[i].substring(rl[i].indexOf(",")+1);
	            String cl=rl[i].substring(0,rl[i].indexOf(","));
	            if(fl.equals(codenum.toUpperCase())){
	            	country_code=cl.trim();
	            	break;
	            }
	        }
			
	        mobno=(EditText) v.findViewById(R.id.mobno);
	        mobno.setText(country_code);
	        // Puts the cursor after the pre-filled prefix.
	        mobno.setSelection(mobno.length());
	        // keep the country code prefix from being deleted
	        mobno.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the length is compared: with prefix "44", delete is ignored whenever
					// the field holds exactly two characters.
					if((keyCode == KeyEvent.KEYCODE_DEL) && (mobno.getText().toString().length()==country_code.length()))
					    return true;
					return false;
				}
			});
	        mValidlist.clear();
	        mValidlist.add(new Validator(mobno, "Mobile No", getActivity()));
	        mForm = new Form();
	        for (Validator v1 : mValidlist) {
	            mForm.addValidates(v1.mValidate);
	        }
	  
	        
	         try {
				// Flag asset named by the SIM country ISO, e.g. "Flags/GB.png". On IOException the
				// stream keeps its previous value.
				fileStream = getResources().getAssets().open("Flags/"+countryCode.toUpperCase()+".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
	        Drawable mapdrawable = Drawable.createFromStream(fileStream, null);
	        mobno.setCompoundDrawablesWithIntrinsicBounds(mapdrawable, null, null, null);
	         // Use setCompoundDrawablePadding() to add some padding from the drawables    
	           mobno.setCompoundDrawablePadding(5);
	        
	       
	        btnsubmit=(Button) v.findViewById(R.id.btnsubmit);
	        checkuser=false;
	        btnsubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mForm.validate()) {
						// The length includes the prefix, so "91" plus ten digits (12 characters)
						// passes, while anything under 11 characters shows the alert.
						if(mobno.length()<11)
					{
						new AlertDialog.Builder(getActivity())
				        .setMessage("Please Enter Valid 10 Digit Mobile Number !!!")
				        .setPositiveButton("OK", dialogClickListener)
				        .show();
					}
						else{
							new requestCall().execute();
							}}
				}});
		
	        ((FragmentChangeActivity) getActivity()).getSupportActionBar().setTitle("Connect");
	        // A fresh timer for each view. requestCall schedules its polling task on it.
	        T2 = new Timer();
			
	        return v;
	    }
	  /**
	   * check stays 0 on success. It becomes 1 when the service returns nothing or anything
	   * throws, and onPostExecute then shows a connection error.
	   */
	  public class requestCall extends AsyncTask<Integer, Integer, Integer> {
		int check=0;
			@Override
			protected void onPreExecute() {
				// Cleared before each request, so a missed call from an earlier attempt cannot end
				// this wait early.
				callflag=false;
				pDialog.setMessage("Please Wait, You will get a missed call soon...");
				pDialog.show();
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					
					MOBILE_NO=mobno.getText().toString();
					
						JSONParser jsonParser = new JSONParser();
						List<NameValuePair> params_var= new ArrayList<NameValuePair>();
						params_var.add(new BasicNameValuePair("mobile", mobno.getText().toString()));
						JSONObject jobj = jsonParser.makeHttpRequest(
								"http://appserver.example/webservice/checkno.php", "GET", params_var);
						if (jobj != null) {
							Log.e("Response: ", "> " + jobj.getString("status"));
							// STATUS holds the "status" field of the response; "false" selects the
							// branch that sets checkuser.
							STATUS=jobj.getString("status");
						} else { check=1; return 0; }
						
						if(STATUS.equals("false"))
						{
							checkuser=true;
							Random random = new SecureRandom();
							// Four independent SecureRandom digits, 0 to 9 each, so values run
							// from "0000" to "9999" with leading zeros kept, e.g. "0371".
							MOBILE_PIN = String.valueOf(random.nextInt(10))+String.valueOf(random.nextInt(10)) + String.valueOf(random.nextInt(10)) + String.valueOf(random.nextInt(10));
							HttpClient httpclient = new DefaultHttpClient();
							try {
								HttpGet httpget = new HttpGet(URI.create("http://api.motp.in/v1/YOUR_MOTP_API_KEY/+"+mobno.getText().toString()));
								// The HTTP status is only logged. Protocol and I/O errors are
								// swallowed, so check stays 0 and polling still starts.
								int code = httpclient.execute(httpget).getStatusLine().getStatusCode();
							
								Log.e("response id", String.valueOf(code));
							} catch (ClientProtocolException e) {
							} catch (IOException e) {
							}
						}
						else
						{
							// This branch sends the same request as the one above; the only
							// difference is checkuser.
							checkuser=false;
							Random random = new SecureRandom();
							MOBILE_PIN = String.valueOf(random.nextInt(10))+String.valueOf(random.nextInt(10)) + String.valueOf(random.nextInt(10)) + String.valueOf(random.nextInt(10));
							HttpClient httpclient = new DefaultHttpClient();
							try {
								HttpGet httpget = new HttpGet(URI.create("http://api.motp.in/v1/YOUR_MOTP_API_KEY/+"+mobno.getText().toString()));
								int code = httpclient.execute(httpget).getStatusLine().getStatusCode();
							
								Log.e("response id", String.valueOf(code));
							} catch (ClientProtocolException e) {
							} catch (IOException e) {
							}
						}
						
				}
				catch(Exception e){
					check=1;
				}
				return 0;
			}

			protected void onPostExecute(Integer result) {
				pDialog.dismiss();
				
				// On a connection error nothing is scheduled, so no wait begins.
				if(check!=0)
				{
					new AlertDialog.Builder(getActivity())
			        .setMessage("Please Check your Internet Connection !!!")
			        .setPositiveButton("OK", dialogClickListener)
			        .show();
				}
				else{
			        if(!checkuser){
			        	Log.e("i am here in","not check user");
			          	} else{
			        		try{
								Toast.makeText(getActivity(), "You will Recieve One Time Password Shortly", Toast.LENGTH_LONG).show();
							}catch(Exception e){}
							
			        		Log.d("pin no is", "generated");}
			        		
			        		
			        		// wait up to 30 seconds for the missed call
			        		try{
			        		if(T2!=null){
			        			// Ticks every 1000 ms starting at once. Ticks 1 to 30 raise
			        			// counter from 0 to 30, and tick 31 sees 30 and gives up, so the
			        			// wait lasts about 30 seconds unless callflag is set first.
			        			T2.scheduleAtFixedRate(new TimerTask() {

			        			    @Override
			        			    public void run() 
			        			       {
			        			       if(callflag)
			        			    	   {  T2.cancel();
				                        		T2 = null;
				                        		counter=0;
			        			    }
			          			          else{
			        			    
			        			    	
			        			    	if(counter >=30)
			        			    	{  T2.cancel();
			                        		// A cancelled Timer cannot accept new tasks, so a new
			                        		// one is stored for the next attempt.
			                        		T2 = new Timer();
			                        		counter=0;
			                        		MOBILE_PIN="";
			                        		try{
	
			        			    		// The toast and text reset must run on the UI thread.
			        			    		// If the fragment is detached, getActivity() fails and
			        			    		// the surrounding catch absorbs it.
			        			    		getActivity().runOnUiThread(new Runnable() {
				        		              public void run() {
				        		            	  try{
				        		            	  Toast.makeText(getActivity(), "Authentication Failed !! Please Re Enter Your Mobile Number", Toast.LENGTH_LONG).show();
				        		            	  mobno.setText(country_code);}
				        		            	  catch(Exception e){e.printStackTrace();}
				        		              }});
			                        		}catch(Exception e){e.printStackTrace();}
			        				
			        			    	}
			        			    	else{
			        			    	counter=counter+1;
			        			    	} }
			        			       }
			        			    }, 0, 1000);
			        		}
			        		}catch(Exception e){}
					
						
					
				}
	
				
	  
			}
		  }
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        // Saves the layout id that onCreateView restores.
	        outState.putInt("mLayoutRes", mLayoutRes);
	    }
	
	    /**
	     * Shared by the alerts above; it only logs which button was pressed.
	     */
	    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	                //Yes button clicked
	            	Log.d("Yes Button is","Clicked");
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	                //No button clicked
	            	Log.d("No Button is","Clicked");
	                break;
	            }
	        }
	    };
}

/*
 * Lets the user post a star rating and comment for the business open in BusinessProfileFragment,
 * either as a new review or as an edit of an earlier one. Submitting runs AddComment, which posts
 * the text. Only if that succeeds does it copy the text and rating into BusinessProfileFragment's
 * static fields and start RateBusiness, which sends the rating with an edit flag. On success
 * RateBusiness stores the rating locally, mirrors it onto the profile's RatingBar and closes the
 * screen. One progress dialog spans both requests: AddComment shows it, and it is dismissed by
 * AddComment on failure or by RateBusiness afterwards.
 */
package com.obletra.findplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.prajas.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRerview  extends SherlockActivity{	
	Button btnsubmit,btncancel;
	RatingBar rating;
	EditText txtmessage;
	ProgressDialog pDialog;
	SessionManager session;
	
	DatabaseHandler db = new DatabaseHandler(this);
	SharedPreferences pref;
	Intent i;
	/**
	 * True only when the screen was opened with the "ratings" extra. It decides both the "edit"
	 * value RateBusiness sends and how cancel restores the profile's rating bar.
	 */
	Boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addreview);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Add a review");
		ab.setIcon(R.drawable.menu_btn);
		ab.setBackgroundDrawable(new ColorDrawable(0xFF359ACC));
		ab.setHomeButtonEnabled(true);
		session = new SessionManager(this);
		pref = this.getSharedPreferences("FindWorker", Context.MODE_PRIVATE); 
		
				
		pDialog = new ProgressDialog(AddRerview.this);
		
		btnsubmit =(Button)findViewById(R.id.btnadd);
		btncancel =(Button)findViewById(R.id.btncancel);
		
		rating = (RatingBar)findViewById(R.id.ratingBar2);
		txtmessage = (EditText)findViewById(R.id.txtcomment);
				
		db.getWritableDatabase();
		i = getIntent();
		// There are three entry modes. "ratings" means editing an existing review, so the saved
		// comment and a custom title are shown too. "ratings2" only preselects a star value. With
		// neither extra the screen opens blank.
		if(i.getStringExtra("ratings") != null){
			rating.setRating(Float.parseFloat(i.getStringExtra("ratings")));
			txtmessage.setText(BusinessProfileFragment.commentfound);
			ab.setTitle(i.getStringExtra("edit"));
			flag = true;
		}else if(i.getStringExtra("ratings2") != null){
			rating.setRating(Float.parseFloat(i.getStringExtra("ratings2")));
			
			flag = false;
		}else{
			flag = false;
		}
		
		btnsubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AddComment().execute();
			}
		});
		btncancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the screen was opened with a starting rating, cancel puts that starting
				// value back on the profile's bar. Otherwise it clears the profile's bar to 0.
				if(i.getStringExtra("ratings2") != null || flag==true){
					// The profile's bar is only written when it differs from this screen's bar. If
					// they match, it is left as it is.
					if(rating.getRating() != BusinessProfileFragment.rating.getRating()){
						// restore the rating the screen was opened with
						String original = i.getStringExtra("ratings") != null ? i.getStringExtra("ratings") : i.getStringExtra("ratings2");
						BusinessProfileFragment.rating.setRating(Float.parseFloat(original));
					}
				}else{
					BusinessProfileFragment.rating.setRating(0);
				}
				finish();
			}
		});
		
	}
	  @Override 
	   public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
	        case android.R.id.home: 
	            
	        // app icon in action bar clicked; go home
	           finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	 }
	

	public class AddComment extends AsyncTask<String,String,String> {
		/**
		 * Starts as failure (1) and becomes 0 only when the server returns the exact success text,
		 * so a null response or any exception counts as failure.
		 */
		int check=1;
		@Override
		protected void onPreExecute() {
			pDialog.setCancelable(false);
			pDialog.show();
			 pDialog.setMessage("Posting Review, Please Wait...");
		}
	   
			
			@Override
			protected String doInBackground(String... args) {
				try{
					Log.e("sid is", String.valueOf(rating.getRating()));
					JSONParser jsonParser = new JSONParser();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sid", BusinessProfileFragment.BSID));
					params.add(new BasicNameValuePair("msg", txtmessage.getText().toString()));
					params.add(new BasicNameValuePair("user_sid", pref.getString("user_sid", "")));
					// The comment text is sent twice, as both the message and the title.
					params.add(new BasicNameValuePair("Title", txtmessage.getText().toString()));
					params.add(new BasicNameValuePair("rating", String.valueOf(rating.getRating())));
					JSONObject json = jsonParser.makeHttpRequest(
						    "http://service-host.example/webservice/addcomment.php",
						    "POST", params);
					
					if(json!=null){
						// A missing "message" key throws JSONException, which is caught below and
						// leaves check at 1.
						if(json.getString("message").equals("Comment inserted successfully!")){
							check = 0;
						}
					}
					
				} catch (JSONException e) {
		            e.printStackTrace();
		            check =1;
		        }
				catch(Exception e) {
		        	e.printStackTrace();
		        	check=1;
		        }
				return null;
			}
	
			@Override
			protected void onPostExecute(final String result1) {
				super.onPostExecute(result1);	
				 try{
					 if(check==0){
						 Toast.makeText(AddRerview.this, "Review Added successfully", Toast.LENGTH_SHORT).show();
						 // The profile's statics are updated before the rating request runs, so
						 // they keep the new comment even if RateBusiness then fails.
						 BusinessProfileFragment.commentfound = txtmessage.getText().toString();
						 BusinessProfileFragment.ratefound = String.valueOf(rating.getRating());
						 // The progress dialog is left showing here on purpose, because
						 // RateBusiness dismisses it when it finishes.
						 new RateBusiness().execute();
					 }else{
						 pDialog.dismiss();
						 Toast.makeText(AddRerview.this, "Review could not be posted", Toast.LENGTH_SHORT).show();
					 }
				 }catch(Exception e){
					 
				 }
			}
		
	}
	public class RateBusiness extends AsyncTask<String,String,String> {
		/**
		 * Same success convention as AddComment: 0 only on the exact success message from the
		 * server.
		 */
		int check=1;
		@Override
		protected void onPreExecute() {
		}
	   
			
			@Override
			protected String doInBackground(String... args) {
				try{
					Log.e("sid is", String.valueOf(rating.getRating()));
					JSONParser jsonParser = new JSONParser();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sid", BusinessProfileFragment.BSID));
					
					params.add(new BasicNameValuePair("rating", String.valueOf(rating.getRating())));
					// "1" tells the server this rating replaces the user's earlier one rather than
					// adding a new one.
					if(flag){
						params.add(new BasicNameValuePair("edit", "1"));
					}else{
						params.add(new BasicNameValuePair("edit", "0"));
					}
					
					JSONObject json = jsonParser.makeHttpRequest(
						    "http://service-host.example/webservice/ratebusiness.php",
						    "GET", params);
					
					if(json!=null){
						if(json.getString("message").equals("Business Rated successfully!")){
							check = 0;
						}
					}
					
				} catch (JSONException e) {
		            e.printStackTrace();
		            check =1;
		        }
				catch(Exception e) {
		        	e.printStackTrace();
		        	check=1;
		        }
				return null;
			}
	
			@Override
			protected void onPostExecute(final String result1) {
				super.onPostExecute(result1);	
				// Dismissed whatever the outcome. On failure the screen simply stays open with no
				// message.
				pDialog.dismiss();
				 try{
					 if(check==0){
						 Log.e("sid is --- ", BusinessProfileFragment.BSID);
						// The rating is recorded locally and pushed to the profile's bar before
						// finish(), so the profile shows the new value once this screen closes.
						db.addRate(BusinessProfileFragment.BSID, rating.getRating());
						rating.setEnabled(false);
						BusinessProfileFragment.rating.setRating(rating.getRating());
						finish();
					 }
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			}
		
	}
}

/*
 * Lists every review of one business. onCreate fills the header from the intent extras "Title",
 * "totalratings" and "ratings", attaches an empty adapter and starts SearchComments. That task
 * requests the comments for the sid in BusinessProfileFragment.BSID and, off the UI thread, fills
 * a fresh adapter plus the static commentlist. onPostExecute swaps the fresh adapter into the list
 * and hides the progress bar. Up navigation simply finishes the activity.
 */
package com.obletra.findplus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.prajas.utilities.ImageLoader;
import com.prajas.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Reviews extends SherlockActivity {

	ListView lv; 
	/**
	 * Static and replaced by the task's adapter once loading ends, so it points at whichever
	 * adapter the list shows.
	 */
	public static SampleAdapter adapter;
	ProgressBar pBar;

	
	TextView title,totalratings,ratingcounter;
	RatingBar ratings;
	 
	/**
	 * Static copy of the loaded rows. It is cleared and refilled whenever the response is not
	 * null, independent of the adapter.
	 */
	public static List<SampleItem> commentlist = new ArrayList<SampleItem>();
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments); 
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("All reviews");
		ab.setIcon(R.drawable.menu_btn);
		ab.setBackgroundDrawable(new ColorDrawable(0xFF359ACC));
		Intent i = getIntent();
		title = (TextView)findViewById(R.id.title);
		totalratings = (TextView)findViewById(R.id.ratebusiness);
		ratingcounter = (TextView)findViewById(R.id.ratecounter);
		ratings = (RatingBar)findViewById(R.id.ratingBar22);
		title.setText(i.getStringExtra("Title"));
		totalratings.setText(i.getStringExtra("totalratings"));
		ratingcounter.setText(i.getStringExtra("ratings"));
		// The "ratings" extra must be present and numeric; "3.5" gives three and a half stars,
		// while a missing extra makes parseFloat throw inside onCreate.
		ratings.setRating(Float.parseFloat(i.getStringExtra("ratings")));
		
		
		adapter = new SampleAdapter(this);
		
		 
	 	lv = (ListView) findViewById(R.id.list);
	 	pBar = (ProgressBar)findViewById(R.id.progress);
	 	
	 	adapter.clear();
	 	
		lv.setAdapter(adapter);
		new SearchComments().execute();
			}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow finishes the activity rather than navigating to a parent.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * One review row. The constructor parses rating, so "4" becomes 4.0f. A non-numeric rating
	 * throws NumberFormatException; inside SearchComments that lands in the catch and stops adding
	 * later rows.
	 */
	public static class SampleItem {
		public String tag,username,comment,user_pic,added;
		public float rating;
		public SampleItem(String tag,String comment,String username,String user_pic,String added,String rating) {
			this.tag = tag;
			this.comment = comment;
			this.username  = username;
			this.user_pic = user_pic;
			this.added = added;
			this.rating = Float.parseFloat(rating);
			
		}

	}
	
	public class SampleAdapter extends ArrayAdapter<SampleItem> {
		ImageLoader imgLoader;
		public SampleAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0);
			imgLoader = new ImageLoader(context);
		}
		
		
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates row_comments only for a new
			// one.
			if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_comments, null);
			TextView title = (TextView)convertView.findViewById(R.id.username);
			TextView comment = (TextView)convertView.findViewById(R.id.comment);
			TextView time = (TextView)convertView.findViewById(R.id.time);
			RatingBar ratings = (RatingBar)convertView.findViewById(R.id.ratings);
			ImageView userpic = (ImageView)convertView.findViewById(R.id.imgprofile);
			title.setText(getItem(position).username);
			comment.setText(getItem(position).comment);
			time.setText(getItem(position).added);
			ratings.setRating(getItem(position).rating);
			 
			int loader = R.drawable.no_img;
			// The reviewer picture name is appended to the backend pictures path, and no_img is
			// shown while it loads.
			String img_url = "http://backend.example/files/pictures/" + getItem(position).user_pic;
			imgLoader.DisplayImage(img_url, loader, userpic);
			return convertView;
		}
		
	}
	 
				/**
				 * Fills adapter2 in the background instead of the attached adapter, because the
				 * adapter a ListView shows must change only on the UI thread. The attached adapter
				 * is swapped for adapter2 in onPostExecute.
				 */
				public class SearchComments extends AsyncTask<String,String,String> {
					public SampleAdapter adapter2 = new SampleAdapter(Reviews.this);
					/**
					 * Set to 1 when at least one review came back and to 0 otherwise.
					 */
					int check = 0;
					@Override
					protected void onPreExecute() {

						
					}
					@Override
					protected String doInBackground(String... params) {
						try {
							
							// instantiate our json parser
							JSONParser jsonParser = new JSONParser();
							
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("sid",BusinessProfileFragment.BSID));
							JSONObject json = jsonParser.makeHttpRequest("http://backend.example/webservice/fetchcomments.php", "GET", nameValuePairs);
										
							if (json != null) {
								adapter2.clear();
								commentlist.clear();
								// Reviews arrive in the "location" array. A missing key throws
								// JSONException, which is caught; because both lists were already
								// cleared, the screen then shows no rows.
								if(json.getJSONArray("location").length()>0)
									check = 1;
								else
									check = 0;
								for (int i = 0; i < json.getJSONArray("location").length(); i++){
									Log.d("size is",String.valueOf(json.getJSONArray("location").length()));
									JSONObject review = json.getJSONArray("location").getJSONObject(i);
									// Each review is built twice from the same fields, once for
									// the adapter and once for the static list. The name joins
									// FirstName and LastName with a space, so "Ana" and "Lee" give
									// "Ana Lee".
									adapter2.add(new SampleItem(review.getString("subject"),review.getString("message"),review.getString("FirstName")+" "+review.getString("LastName"),review.getString("user_pic"),review.getString("added"),review.getString("rating")));
									commentlist.add(new SampleItem(review.getString("subject"),review.getString("message"),review.getString("FirstName")+" "+review.getString("LastName"),review.getString("user_pic"),review.getString("added"),review.getString("rating")));
									
									
								}
								
								
								}
						} catch (JSONException e) {
							e.printStackTrace();
						
						} catch (Exception e) {
							e.printStackTrace();
							
						}

						return null;
					}
					protected void onPostExecute(String result) {
						try {
							// Clears the old adapter, points the field and the list at adapter2,
							// and hides the progress bar. This also happens when loading failed,
							// since doInBackground swallows its errors.
							adapter.clear();
							adapter = adapter2;
							lv.setAdapter(adapter);
					 		adapter.notifyDataSetChanged();
					 		pBar.setVisibility(View.INVISIBLE);
							Log.e("i am here in","postexecute");
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						super.onPostExecute(result);
					}
				}

}

/*
 * Shows one image under an action bar, taking the title from the "Title" extra and the image
 * address from the "imgurl" extra. ImageLoader2 fills the view, with no_img passed to it as the
 * placeholder. The home button simply closes the activity.
 */
package com.obletra.findplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.prajas.utilities.ImageLoader2;

public class ImagePreview extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);
		final Intent intent = getIntent();
		ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(intent.getStringExtra("Title"));
        ab.setIcon(R.drawable.menu_btn);
		ab.setBackgroundDrawable(new ColorDrawable(0xff359acc) );
		ab.setHomeButtonEnabled(true);
		ImageView image = (ImageView)findViewById(R.id.imgprofile);
		int loader = R.drawable.no_img;
		ImageLoader2 imgLoader = new ImageLoader2(this);
		imgLoader.DisplayImage(intent.getStringExtra("imgurl"), loader, image);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Finishing, rather than navigating, returns to whichever screen started the preview.
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	
}
}

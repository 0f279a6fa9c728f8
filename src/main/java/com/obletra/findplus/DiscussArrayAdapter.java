/*
 * Turns OneComment items into chat rows: getView inflates listitem_discuss2 and shows either its
 * left or its right bubble, chosen by the item's left flag, filled with the comment text and time;
 * decodeToBitmap turns raw image bytes into a Bitmap.
 */
package com.obletra.findplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list in comments, which getCount and getItem read. Items must therefore go
 * through add(OneComment); other ArrayAdapter mutators change only the superclass copy.
 */
public class DiscussArrayAdapter extends ArrayAdapter<OneComment> {
private TextView commentText;
private List<OneComment> comments = new ArrayList<OneComment>();
private RelativeLayout wrapperleft,wrapperright;
private TextView time,date;

/**
 * Call order is display order, since getItem reads comments by position.
 */
@Override
	public void add(OneComment object) {
	comments.add(object);
	super.add(object);
}

	/**
	 * The resource id reaches ArrayAdapter, but the overridden getView always inflates
	 * listitem_discuss2 instead.
	 */
	public DiscussArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public int getCount() {
		return this.comments.size();
	}

	public OneComment getItem(int index) {
		return this.comments.get(index);
	}

@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	View row = convertView;
	if (row == null) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.listitem_discuss2, parent, false);
}

		wrapperleft 	= (RelativeLayout)row.findViewById(R.id.wrapper);
		wrapperright 	= (RelativeLayout)row.findViewById(R.id.wrapper2);
		// Both bubbles are hidden before the branch shows one, so a recycled row that last showed
		// the other side keeps no stale bubble.
		wrapperleft.setVisibility(RelativeLayout.INVISIBLE);
		wrapperright.setVisibility(RelativeLayout.INVISIBLE);
	
	
	OneComment coment = getItem(position);
	if(coment.left){
		commentText = (TextView) row.findViewById(R.id.comment);
		time = (TextView)  row.findViewById(R.id.time);
		time.setText(coment.time);
		commentText.setText(coment.comment);
		wrapperleft.setVisibility(RelativeLayout.VISIBLE);
		wrapperright.setVisibility(RelativeLayout.INVISIBLE);
	}
	else{
		commentText = (TextView) row.findViewById(R.id.comment2);
		time = (TextView)  row.findViewById(R.id.time2);
		time.setText(coment.time);
		commentText.setText(coment.comment);
		wrapperright.setVisibility(RelativeLayout.VISIBLE);
		wrapperleft.setVisibility(RelativeLayout.INVISIBLE);
	}

	return row;
}
	/**
	 * BitmapFactory returns null when the bytes are not a decodable image; a null array throws on
	 * length.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}

/*
 * Binds each SearchResult.SampleItem to a recycled row_search view showing business name, office
 * number, contact name and address. The verified icon's rating is set to 1 when featured equals
 * "1" and to 0 otherwise.
 */
package com.obletra.findplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

public class SampleAdapter extends ArrayAdapter<SearchResult.SampleItem> {
	
	
	public SampleAdapter(Context context){
		 
		super(context, 0);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_search, null);
		}
		TextView title = (TextView)convertView.findViewById(R.id.businessname);
		TextView contactno = (TextView)convertView.findViewById(R.id.contactno);
		
		TextView contactname = (TextView)convertView.findViewById(R.id.contactname);
		TextView address  =(TextView)convertView.findViewById(R.id.address);
		RatingBar featured = (RatingBar)convertView.findViewById(R.id.verifiedicon);
		
		title.setText(getItem(position).tag);
		contactno.setText(getItem(position).OfficeNo);
		contactname.setText(getItem(position).fname);
		address.setText(getItem(position).Address);
		// Any value other than "1", such as "0", clears the icon; a null featured throws.
		if(getItem(position).featured.equals("1"))
		{
			featured.setRating(1);
		}
		else
		{
			featured.setRating(0);
		}
		
		return convertView;
	}

}

/*
 * Holds one business listing as plain public strings, coordinates and sid included, copied
 * straight from the constructor. The constructor takes latitude before longitude.
 */
package com.obletra.findplus;

public class SampleItem {
	public String tag, fname,Address,OfficeNo,featured,country,longitude,latitude,sid;

	public SampleItem(String tag, String fname,String Address,String OfficeNo,String featured,String country,String latitude,String longitude,String sid) {
		this.tag = tag;
		this.fname = fname;
		this.Address  = Address;
		this.OfficeNo = OfficeNo;
		this.featured =featured;
		this.country = country;
		this.latitude = latitude;
		this.longitude = longitude;
		this.sid = sid;
	}

}

// Stand-in for Google Maps (renderer stand-in): a support Fragment whose view is a plain
// FrameLayout and whose getMap() gives the (never drawn) GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public final GoogleMap getMap() {
		// Never null; the Maps API's getMap gives null until the map is ready.
		if (mMap == null)
			mMap = new GoogleMap();
		return mMap;
	}
}

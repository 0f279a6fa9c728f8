// Stand-in for Google Maps (renderer stand-in): marker images.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_CYAN = 180.0f;

	private BitmapDescriptorFactory() {
	}

	/** The default pin tinted with the hue (0-360); the stand-in draws nothing. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}

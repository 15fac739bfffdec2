// Stands in for AMap's BitmapDescriptor: a marker image, either a drawable resource or a default pin of one hue.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final int resId;
	private final float hue;

	BitmapDescriptor(int resId, float hue) {
		this.resId = resId;
		this.hue = hue;
	}
}

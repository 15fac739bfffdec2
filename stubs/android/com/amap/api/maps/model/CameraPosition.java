// Stands in for AMap's CameraPosition: the map camera's state (its bearing in degrees).
package com.amap.api.maps.model;

public class CameraPosition {
	public final float bearing;

	public CameraPosition(float bearing) {
		this.bearing = bearing;
	}
}

// Stands in for AMap's MarkerOptions: the builder of one map marker.
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;
	private String title;
	private boolean perspective;
	private boolean draggable;
	private BitmapDescriptor icon;

	public String getTitle() {
		return title;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}

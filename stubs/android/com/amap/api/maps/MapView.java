// Stands in for AMap's MapView: a plain View that owns one AMap and passes the activity's lifecycle to it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		if (map != null) {
			map.setLocating(true);
		}
	}

	public void onPause() {
		if (map != null) {
			map.setLocating(false);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		onPause();
	}
}

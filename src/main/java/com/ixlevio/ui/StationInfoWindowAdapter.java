/*
 * Supplies the content of a map marker's info window: the marker title in black beside a right
 * arrow, laid out in a horizontal row.
 */
package com.ixlevio.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevio.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class StationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private Activity activity;

	public StationInfoWindowAdapter(Activity a) {
		this.activity = a;
	}

	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and makes it ask getInfoContents for
		// the inside.
		return null;
	}

	public View getInfoContents(Marker marker) {
		// A new row is built on every call; nothing is cached between markers.
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView text = new TextView(activity);
		text.setText(marker.getTitle());
		text.setTextColor(Color.BLACK);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.addView(text);

		ImageView arrow = new ImageView(activity);
		arrow.setImageResource(R.drawable.right_arrow);
		arrow.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.addView(arrow);

		return ll;
	}

}

/*
 * Google-only version of the point picker: it always shows the map fragment, waits for the map
 * asynchronously, and returns the chosen centre as an activity result. Coordinates from the
 * launching intent seed latR and lonR, and the first camera placement uses them. After that, each
 * camera change replaces them with the target rounded to five decimals. The submit button still
 * checks Config.mapType, so the "g" prefix and the empty-string fallback apply only when it is 2;
 * any other value yields the "b" prefix.
 */
package com.melvidor.gps365.menuact;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;

public class SeleAttActivityGmap extends BaseActivity implements GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

	private Fragment googleMapFragment;
	private GoogleMap googleMap;
	TextView tvMarker;
	RelativeLayout layoutGoogleMap;
	/**
	 * These hold the intent coordinates until a camera change replaces them; submit sends whatever
	 * they hold.
	 */
	private Double latR, lonR;

	private double lat, lng;
	int zoom = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.att_mapg);
		initViews();
		googleMapFragment = getFragmentManager().findFragmentById(R.id.googleMapFragment);
		TextView tvSumbit = (TextView) findViewById(R.id.tvSumbit);
		tvSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				// When mapType is 2 and the map never became ready, "centerdata" is an empty
				// string.
				if (Config.mapType == 2) {
					if (googleMap != null) {
						result.putExtra("centerdata", "g" + latR + "," + lonR);
					} else {
						result.putExtra("centerdata", "");
					}
				} else {
					result.putExtra("centerdata", "b" + latR + "," + lonR);
				}
				setResult(RESULT_OK, result);
				finish();
			}
		});
		// Requires a "Location" bundle in the intent; missing keys read as 0.0.
		Bundle b1 = getIntent().getBundleExtra("Location");
		latR = b1.getDouble("latR");
		lonR = b1.getDouble("lonR");
		initView();
	}

	private void initView() {
			layoutGoogleMap.setVisibility(View.VISIBLE);
			((MapFragment) googleMapFragment).getMapAsync(this);
		TextView tvInient = (TextView) findViewById(R.id.tvin);
		tvInient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom++;
				if (googleMap != null) {
					googleMap.animateCamera(CameraUpdateFactory.zoomIn());
				}
			}
		});
		TextView touInient = (TextView) findViewById(R.id.tvout);
		touInient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom--;
				if (googleMap != null) {
					googleMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}
		});
	}

	private void move2GLocation(Double lat, Double lng) {
		LatLng latLng = new LatLng(lat, lng);
		// Uses the zoom field, which is 17 unless a button changed it before the map became ready.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}


	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		LatLng nlatLng = cameraPosition.target;
		// Five-decimal rounding, e.g. 114.0578642 gives 11405786.42, rounded to 11405786, then
		// 114.05786.
		lat = (double) Math.round(nlatLng.latitude * 100000) / 100000;
		lng = (double) Math.round(nlatLng.longitude * 100000) / 100000;
		latR = lat;
		lonR = lng;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		if (googleMap != null) {
			tvMarker.setVisibility(View.VISIBLE);
			UiSettings uiSettings = googleMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(true);
			move2GLocation(latR, lonR);
			// Registered after the initial move; from then on each camera change updates latR and
			// lonR.
			googleMap.setOnCameraChangeListener(this);
		} else {
			tvMarker.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	protected void initViews() {
		tvMarker = (TextView) findViewById(R.id.tvMarker);
		layoutGoogleMap = (RelativeLayout) findViewById(R.id.layoutGoogleMap);
	}
}

/*
 * Lets the user pick a map point, starting from coordinates passed in the launching intent, and
 * hands that point back to the caller as an activity result. Config.mapType chooses the engine: 2
 * shows a Google map fragment that loads asynchronously, 4 sets up an AMap view at once, and any
 * other value hides both. Camera callbacks from either engine overwrite latR and lonR with the
 * rounded map centre. The submit button packs those fields into the "centerdata" extra. The AMap
 * view receives the activity's lifecycle calls, and the zoom buttons step whichever map is active.
 */
package com.melvidor.gps365.menuact;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.AMapHelper;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.MapUtil;

public class SeleAttActivity extends BaseActivity implements GoogleMap.OnCameraChangeListener, AMap.OnCameraChangeListener, OnMapReadyCallback {

	private Fragment googleMapFragment;
	private GoogleMap googleMap;
	TextView tvMarker;
	RelativeLayout layoutGoogleMap;
	MapView amapView;
	private AMap amapMap;
	/**
	 * These start as the coordinates from the intent and are replaced by each rounded camera
	 * target; submit reads them as they stand, so an untouched map returns the original values.
	 */
	private Double latR, lonR;

	private double lat, lng;
	/**
	 * Zoom level used when the camera is first placed; the buttons change it by one but animate
	 * the map relative to its current level.
	 */
	int zoom = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.att_map);
		initViews();
		// Looked up before initView, which casts it to MapFragment when mapType is 2.
		googleMapFragment = getFragmentManager().findFragmentById(R.id.googleMapFragment);
		TextView tvSumbit = (TextView) findViewById(R.id.tvSumbit);
		tvSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				// With the Google engine, an empty string is returned if the map never became
				// ready; otherwise the value is a prefix letter then "lat,lon", e.g.
				// "g22.54313,114.05786".
				if (Config.mapType == 2) {
					if (googleMap != null) {
						result.putExtra("centerdata", "g" + latR + "," + lonR);
					} else {
						result.putExtra("centerdata", "");
					}
				} else {
					// Every engine other than Google uses the "b" prefix here.
					result.putExtra("centerdata", "b" + latR + "," + lonR);
				}
				setResult(RESULT_OK, result);
				finish();
			}
		});
		// The launching intent must carry a "Location" bundle or the reads below fail;
		// Bundle.getDouble yields 0.0 for a missing key.
		Bundle b1 = getIntent().getBundleExtra("Location");
		latR = b1.getDouble("latR");
		lonR = b1.getDouble("lonR");

		if (Config.mapType == 4) {
			// The AMap view gets onCreate with the saved state before initView asks it for its
			// map.
			amapView.onCreate(savedInstanceState);
		}
		initView();
	}

	private void initView() {
		if (Config.mapType == 2) {
			amapView.setVisibility(View.GONE);
			layoutGoogleMap.setVisibility(View.VISIBLE);
			((MapFragment) googleMapFragment).getMapAsync(this);
		} else if (Config.mapType == 4) {
			MapUtil.getzone(SeleAttActivity.this);
			amapMap = amapView.getMap();
			amapView.setVisibility(View.VISIBLE);
			layoutGoogleMap.setVisibility(View.GONE);
			AMapHelper.setAMapLang(amapMap);
			UiSettings amapSettings = amapMap.getUiSettings();
			amapSettings.setScaleControlsEnabled(true);
			amapSettings.setZoomControlsEnabled(false);
			amapMap.setOnCameraChangeListener(this);
			// Centres the AMap camera on the intent coordinates, after conversion in
			// move2ALocation.
			move2ALocation(latR, lonR);
			amapMap.setOnCameraChangeListener(this);
		} else {
			amapView.setVisibility(View.GONE);
			layoutGoogleMap.setVisibility(View.GONE);
		}
		TextView tvInient = (TextView) findViewById(R.id.tvin);
		tvInient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter moves with each press even when no map is ready to animate.
				zoom++;
				if (Config.mapType == 2) {
					if (googleMap != null) {
						googleMap.animateCamera(CameraUpdateFactory.zoomIn());
					}
				} else if (amapMap != null) {
					amapMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.zoomIn());
				}
			}
		});
		TextView touInient = (TextView) findViewById(R.id.tvout);
		touInient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom--;
				if (Config.mapType == 2) {
					if (googleMap != null) {
						googleMap.animateCamera(CameraUpdateFactory.zoomOut());
					}
				} else if (amapMap != null) {
					amapMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.zoomOut());
				}
			}
		});
	}

	private void move2GLocation(Double lat, Double lng) {
		LatLng latLng = new LatLng(lat, lng);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	private void move2ALocation(Double lat, Double lng) {
		// Coordinates pass through CommonUtils.convertLatLng with
		// MelviDorApplication.currentDevice before the camera moves, so the view is not centred on
		// the raw intent values.
		com.amap.api.maps.model.LatLng latLng = CommonUtils.convertLatLng(new com.amap.api.maps.model.LatLng(lat.doubleValue(), lng.doubleValue()), MelviDorApplication.currentDevice);
		amapMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no "centerdata".
		finish();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		LatLng nlatLng = cameraPosition.target;

		// Rounds to five decimal places: 22.5431269 becomes 2254312.69, rounds to 2254313, then
		// divides back to 22.54313.
		lat = (double) Math.round(nlatLng.latitude * 100000) / 100000;
		lng = (double) Math.round(nlatLng.longitude * 100000) / 100000;
		latR = lat;
		lonR = lng;

	}

	@Override
	public void onCameraChangeFinish(com.amap.api.maps.model.CameraPosition cameraPosition) {
		com.amap.api.maps.model.LatLng nlatLng = cameraPosition.target;
		lat = (double) Math.round(nlatLng.latitude * 100000) / 100000;
		lng = (double) Math.round(nlatLng.longitude * 100000) / 100000;
		latR = lat;
		lonR = lng;
	}

	@Override
	public void onCameraChange(com.amap.api.maps.model.CameraPosition cameraPosition) {

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		if (googleMap != null) {
			tvMarker.setVisibility(View.VISIBLE);
			com.google.android.gms.maps.UiSettings uiSettings = googleMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(true);
			// The map is centred on the intent coordinates before this activity is registered for
			// camera changes.
			move2GLocation(latR, lonR);
			googleMap.setOnCameraChangeListener(this);
		} else {
			tvMarker.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls go to the AMap view whenever it was found in the layout, whatever the
		// map type.
		if (amapView != null) {
			amapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (amapView != null) {
			amapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (amapView != null) {
			amapView.onDestroy();
		}
	}


	protected void initViews() {
		tvMarker = (TextView) findViewById(R.id.tvMarker);
		layoutGoogleMap = (RelativeLayout) findViewById(R.id.layoutGoogleMap);
		amapView = (MapView) findViewById(R.id.amapView);
	}
}

/*
 * Gets a single location fix from the fused location provider, hands it to
 * GcmRegistrationIntentService, and then stops itself. onCreate builds the client and the location
 * request. Each start command connects the client until onConnected has set
 * mLocationClientConnected. Once connected, the service asks for location updates. The first
 * non-null location passed to onLocationChanged starts the registration service and calls
 * stopSelf, and onDestroy then removes the update listener and clears the fields.
 */
package com.telvitia.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telvitia.gcm.GcmRegistrationIntentService;

public class DeviceRegistrationService extends Service implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private GoogleApiClient mLocationClient;

	private LocationRequest mLocationRequest;

	private Location mCurrentLocation;

	private boolean mLocationClientConnected = false;

	/**
	 * Asks for low-power updates every 10 000 ms (1000 * 10). The fastest interval has the same
	 * value, so updates are not delivered more often than every 10 seconds. The client reports
	 * connection results back to this service.
	 */
	protected synchronized void buildGoogleApiClient() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(1000 * 10);
		mLocationRequest.setFastestInterval(1000 * 10);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

		mLocationClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	// called after location retrieved
	private void doGcmRegistration() {
		Intent intent = new Intent(this, GcmRegistrationIntentService.class);

		// The location goes in as a Parcelable extra. onLocationChanged calls this method only
		// after checking that the location is not null.
		intent.putExtra("com.telvitia.current_location", mCurrentLocation);

		startService(intent);
	}

	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public void onCreate() {
		buildGoogleApiClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Until onConnected sets the flag, every start command calls connect again. After that,
		// repeated starts do not reconnect.
		synchronized (this) {
			// connect unless a connection has already been established
			if (!mLocationClientConnected) {
				mLocationClient.connect();
			}
		}

		// START_STICKY lets the system recreate the service after it is killed, and onCreate then
		// rebuilds the client.
		return START_STICKY;
	}

	public void onDestroy() {

		// The listener is detached before the client reference is cleared, because removing
		// updates needs the client.
		LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);

		mLocationClient = null;

		mLocationRequest = null;

		mCurrentLocation = null;

		super.onDestroy();
	}

	/*
	 * Called by Location Services when the request to connect the client
	 * finishes successfully. At this point, you can request the current
	 * location or start periodic updates
	 */
	@Override
	public void onConnected(Bundle dataBundle) {

		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);

		mLocationClientConnected = true;

	}

	@Override
	public void onConnectionSuspended(int i) {
		// reconnect
		mLocationClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/*
	 * Called by Location Services when a new location is available.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// A null location is stored but ignored. Only a real fix starts the registration and stops
		// the service.
		mCurrentLocation = location;
		if (mCurrentLocation != null) {
			doGcmRegistration();
			stopSelf();
		}
	}
}

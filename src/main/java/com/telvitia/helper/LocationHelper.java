package com.telvitia.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.telvitia.payporte.Application;
import com.telvitia.util.messaging.Notification;

/**
 * All state is static and shared by every instance. The constructor replaces the shared context,
 * and canGetLocation, once true, is never reset here.
 */
public class LocationHelper {

	// The minimum distance to change Updates in meters
	private static final long			MIN_DISTANCE_CHANGE_FOR_UPDATES	= 10;

	// The minimum time between updates in milliseconds
	private static final long			MIN_TIME_BW_UPDATES				= 1000 * 60 * 1;

	protected static LocationManager	locationManager;
	private static Context				context							= Application.getAppContext();
	private static boolean				isGPSEnabled					= false;
	private static boolean				isNetworkEnabled				= false;
	private static boolean				canGetLocation					= false;

	private static Location				location						= null;
	/**
	 * Updates are ignored. Registering only keeps the providers active, and the stored location
	 * comes from getLastKnownLocation.
	 */
	private static LocationListener		locationListener				= new LocationListener() {
																			@Override
																			public void onLocationChanged(Location location) {
																			}

																			@Override
																			public void onStatusChanged(String provider, int status, Bundle extras) {
																			}

																			@Override
																			public void onProviderEnabled(String provider) {
																			}

																			@Override
																			public void onProviderDisabled(String provider) {
																			}
																		};

	/**
	 * Construct The Helper Class with context param specifying the scope within
	 * which the classes methods and objects can work
	 * 
	 * @param _context
	 */
	public LocationHelper(Context context) {
		LocationHelper.context = context;
		setGlobalVariables();
	}

	/**
	 * Sets the global variables likes location manager, isGPSEnabled,
	 * isNetworkEnabled
	 */
	private static void setGlobalVariables() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// flag for GPS status
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// flag for network status
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Get the location of the user
	 * 
	 * @return the last known location, or null if none is available
	 */
	public static synchronized Location getLocation() {

		// Provider flags are reread on every call, so toggling GPS or network takes effect without
		// a new instance.
		setGlobalVariables();

		if (!isGPSEnabled && !isNetworkEnabled) {
			// Both providers are off. The location from an earlier call, possibly null, is still
			// returned.
			Notification.toast("GPS or Network not enabled");
		} else {
			canGetLocation = true;

			// With Network First
			if (isNetworkEnabled) {
				// Network runs first. GPS is asked only if network left the location null.
				getLocationFromNetwork();
			}

			// With GPS Second and Final
			if (isGPSEnabled) {
				getLocationFromGPS();
			}
		}

		return location;
	}

	/**
	 * Gets the location of the user using Android Results from Network Providers
	 * 
	 * @return the last known network location
	 */
	private static Location getLocationFromNetwork() {
		// requestLocationUpdates uses the calling thread's Looper, so this must run on a thread
		// that has one.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

		if (locationManager != null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return location;
	}

	/**
	 * Get the location of the user using GPS when no location is known yet
	 * 
	 * @return the current location
	 */
	private static Location getLocationFromGPS() {

		// check if the location is still null then get from GPS
		if (location == null) {
			// Reached only when network gave nothing. A previous non-null location skips GPS
			// entirely.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
			Log.d("GPS", "GPS Enabled");
			if (locationManager != null) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}

		return location;
	}

	/**
	 * Function to stop receiving location updates
	 * 
	 */
	public static void stopUsingGPS() {
		// One listener serves both providers, so this stops network updates as well as GPS.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	// Can get location
	public boolean canGetLocation() {
		return canGetLocation;
	}
}

/*
 * Resolves the device position to city, postal code and country code. Each handled intent creates
 * the shared Geocoder, geocodes any location LocationHelper already holds, then connects a Google
 * Play services client; once connected it asks for high-accuracy fused updates, and the listener
 * geocodes the first fix, removes the updates and disconnects. Connection suspension or failure
 * only shows a toast.
 */
package com.telvitia.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telvitia.helper.LocationHelper;
import com.telvitia.util.messaging.Notification;
import com.telvitia.util.request.ConnectorRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AddressService extends IntentService {

    private ConnectorRequest request;
    Geocoder geocoder ;

    GoogleApiClient googleApiClient;

    /**
     * Static and shared by every instance; the listener cancels after its first fix, so only that
     * fix is delivered under these settings.
     */
    private static final LocationRequest locationRequest = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16 ms
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private GoogleApiClient.ConnectionCallbacks connectionListener = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            // Updates are requested only here, after the client has connected.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
        }

        @Override
        public void onConnectionSuspended(int i) {
            Notification.toast("location suspended");
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            // The delivered fix is resolved, and then the updates and the client end, since the
            // service has finished by now.
            getAddressName(location.getLongitude(), location.getLatitude());
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override

        public void onConnectionFailed(ConnectionResult connectionResult) {
            Notification.toast("could not find your current location");
        }
    };

    protected Location lastLocation;

    public AddressService() {
        super("AddressService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("Service Intent :- ", " reached");

        // Must be set before any getAddressName call, including the later one from
        // locationListener, because getAddress uses this field.
        geocoder = new Geocoder(this, Locale.getDefault());

        Location location = LocationHelper.getLocation();

        if(location != null) {
            Log.d("Location Accuracy :- ", " " + location.getAccuracy());

            // Longitude is passed first, matching getAddressName's parameter order.
            getAddressName(location.getLongitude(), location.getLatitude());
        }

        // A fresh fix is requested even when a cached one was just geocoded; connect() returns at
        // once, so the callbacks run after onHandleIntent has returned.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(connectionListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
    }

    private HashMap<String, String> getAddressName(double longitude, double latitude){

        HashMap<String, String> addressDetails = new HashMap<String, String>();

        List<Address> address = getAddress(longitude, latitude);

        if(address != null) {

            Log.d("address", "" + address.toArray());

            // Each result overwrites the same three keys, so the map ends with the last result's
            // values; with three results, the third one's city, zip and country remain.
            for(int j = 0; j < address.size(); j++) {
                // Logs address lines of the first result only, on every pass of the outer loop.
                for (int i = 0; i < address.get(0).getMaxAddressLineIndex(); i++) {

                    Log.d("=Adress=", "" + address.get(0).getAddressLine(i));
                }


                Log.d("city", "" + address.get(j).getLocality());
                Log.d("zip", "" + address.get(j).getPostalCode());
                Log.d("country_id", "" + address.get(j).getCountryCode());

                addressDetails.put("city", address.get(j).getLocality());
                addressDetails.put("zip", address.get(j).getPostalCode());
                addressDetails.put("country_id", address.get(j).getCountryCode());
            }
        }

        return addressDetails;
    }

    /**
     * Latitude and longitude are swapped back into Geocoder's latitude-first order, asking for at
     * most 10 results. An IOException is printed and null returned, which getAddressName treats as
     * no results, giving an empty map.
     */
    private synchronized List<Address> getAddress(double longitude, double latitude){

        List<Address> address = null;

        try {
            address = geocoder.getFromLocation(latitude, longitude, 10);
        } catch (IOException e){
            e.printStackTrace();
        }

        return address;
    }

}

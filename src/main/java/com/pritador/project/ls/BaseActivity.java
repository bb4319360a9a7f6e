/*
 * Sets up shared plumbing for an activity. On create it builds the Retrofit API, registers a
 * connectivity receiver and starts a location lookup that ends in the maintenance-mode request.
 * Losing the network shows a non-cancelable dialog that networkAvailable dismisses. Session expiry
 * arrives as a CheckSessionLogoutEvent over EventBus, and only while the activity is between
 * onStart and onStop. Location comes from a LocationManager last-known fix, or else from the
 * coordinates saved in preferences, and passes through a Geocoder into the geo fields. Those
 * fields are MCrypt-encrypted, hex-encoded and sent; a maintenance flag of 1 shows a dialog whose
 * button logs out and ends the process.
 */
package com.pritador.project.ls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener, LocationListener {
    /**
     * Computed per instance from the runtime class, so log lines carry the concrete subclass name.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * One reference shared by the no-internet dialog and the maintenance dialog, so
     * networkAvailable dismisses whichever of the two was shown last.
     */
    AlertDialog alertDialog;

    private RetroApi retroApi;
    private NetworkStateReceiver networkStateReceiver;
    public static final int LOCATION_PERMISSIONS_REQUEST = 1221;
    /**
     * Request code that links the location-settings resolution started in enableGPS to the check
     * in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10001;
    private LocationManager locationManager;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private LocationRequest locationRequest;

    /**
     * A zero in either coordinate is read as no fix, both in getLocation and in
     * appMaintenanceModeApi, which then fall back on the saved sp_location value.
     */
    private double latitude;
    private double longitude;
    /**
     * Passed to requestLocationUpdates as the minimum distance in metres, paired with the minimum
     * time below of 1000 * 60 = 60,000 ms.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private Location location;
    /**
     * The geo fields stay null until a geocoder result fills them, and they are sent in whatever
     * state they are in at that point.
     */
    private String geocity;
    private String geostate;
    private String geocountry;
    private String geopincode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API has to exist before getLocation runs, because getLocation finishes by calling
        // appMaintenanceModeApi, which uses retroApi.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // This activity's networkAvailable and networkUnavailable are the listener methods added
        // above for connectivity-change broadcasts.
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        getLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startHandler();
        // Registering here and unregistering in onStop limits session-expiry handling to the
        // visible span of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopHandler is skipped whenever MyApplication reports the app as being in the
        // background.
        if (!MyApplication.getInstance().isAppInBackground())
            stopHandler();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and the receiver unregistered to balance the registration made
        // in onCreate.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
        // locationManager is null if getLocation never got as far as assigning it; otherwise the
        // updates it registered with this listener are removed.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void networkAvailable() {
        Log.d(TAG, "Network Available");
        // Dismisses whichever dialog alertDialog currently holds, the no-internet one or the
        // maintenance one.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void networkUnavailable() {
        Log.d(TAG, "Network Unavailable");
        // A themed dialog with no content is shown, and because it is non-cancelable the back
        // button cannot close it; each call replaces the reference held in alertDialog.
        alertDialog = new AlertDialog.Builder(this, R.style.DialogThemeNoInternetTheme).show();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Empty hooks that a subclass can override; onStart, onStop and onUserInteraction drive them.
     */
    public void startHandler() {

    }

    public void stopHandler() {

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Stopping and then starting makes every touch or key event act as a reset of whatever the
        // hooks track.
        stopHandler();
        startHandler();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSessionLogoutEvent(CheckSessionLogoutEvent checkSessionLogoutEvent) {
        // With a VPN active the user gets a non-cancelable warning whose Ok button ends the
        // process, and no logout request is sent.
        boolean isVpnEnabled = Validations.isVpnEnabled(this);
        if (isVpnEnabled) {
            new MaterialAlertDialogBuilder(this)
                    .setCancelable(false)
                    .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                    .setTitle("Vpn Enabled")
                    .setMessage("Vpn is enabled in your device. Please turn it off to using this app.")
                    .setPositiveButton("Ok", (dialogInterface, i) -> {
                        killProcess();
                    })
                    .create()
                    .show();
        } else {
            // Other subscribers are notified first, then the server logout runs with
            // isAppMaintenance false, so a successful reply leads to Sign_in.
            EventBus.getDefault().post(new SessionLogoutEvent());
            Toast.makeText(BaseActivity.this, "Your session is expired",Toast.LENGTH_LONG).show();
            logoutApi(false);
        }
    }

    /**
     * Sends the user to the home screen, finishes every activity in this task's affinity, then
     * terminates the process with System.exit(0).
     */
    private void killProcess() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finishAffinity();
        System.exit(0);
    }

    private void checkMacAddressApi() {
        try {
            SharedPreferences loginSP = Validations.getSharedPreferences(this);
            String loginId = loginSP.getString("sp_emp_id", null);
            String macAdress = Validations.getMacAddress(this);
            String deviceId = Validations.getDeviceId(this);
            String mobileNo = loginSP.getString("sp_emp_contact", null);
            if (!Validations.isValidString(loginId, macAdress, mobileNo, deviceId)) {
                return;
            }

            MCrypt mcrypt = new MCrypt();
            String _loginId = MCrypt.bytesToHex(mcrypt.encrypt(loginId)).trim();
            String _macAdress = MCrypt.bytesToHex(mcrypt.encrypt(macAdress)).trim();
            String _mobileNo = MCrypt.bytesToHex(mcrypt.encrypt(mobileNo)).trim();
            String _deviceId = MCrypt.bytesToHex(mcrypt.encrypt(deviceId)).trim();
            retroApi.checkMacAddress(_loginId, _macAdress, _mobileNo, _deviceId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(mcrypt.decrypt(response.body())).trim());
                            int mData = jsonObject.getInt("data");
                            if (mData == 0) {
                                EventBus.getDefault().post(new SessionLogoutEvent());
                                Toast.makeText(BaseActivity.this, "Your session is expired", Toast.LENGTH_LONG).show();
                                logoutApi(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Validations.networkError(BaseActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-successful reply or a null body does nothing, and a failed call only reports a network
     * error, so sp_emp_id is cleared only after the server confirms the logout.
     */
    private void logoutApi(boolean isAppMaintenance) {
        try {
            MCrypt mcrypt = new MCrypt();
            SharedPreferences loginSP = Validations.getSharedPreferences(this);
            String loginId = loginSP.getString("sp_emp_id", null);
            String _loginId = MCrypt.bytesToHex(mcrypt.encrypt(loginId)).trim();
            retroApi.logout(_loginId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            SharedPreferences.Editor editor = Validations.getSharedPreferences(BaseActivity.this).edit();
                            editor.remove("sp_emp_id");
                            editor.apply();
                            // During maintenance the process is ended instead of showing the
                            // sign-in screen.
                            if (isAppMaintenance) {
                                killProcess();
                            } else {
                                Intent intent = new Intent(BaseActivity.this, Sign_in.class);
                                // NEW_TASK together with CLEAR_TASK makes Sign_in the only
                                // activity left, so back cannot return to the logged-in screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Validations.networkError(BaseActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void appMaintenanceModeApi() {
        try {
            // Falls back on the saved "lat,lng" string. For example, "12.9,77.6" splits into two
            // parts that are parsed into the fields. The empty default splits into a single empty
            // element, so length 1 leaves both fields at zero. A malformed number throws, and the
            // outer catch then skips the request.
            if (latitude == 0 || longitude == 0) {
                SharedPreferences loginSP = Validations.getSharedPreferences(this);
                String strLocation = loginSP.getString("sp_location", "");
                String[] strings = strLocation.split(",");
                if (strings.length >= 2) {
                    latitude = Double.parseDouble(strings[0].trim());
                    longitude = Double.parseDouble(strings[1].trim());
                }
            }
            // The same MCrypt instance encrypts the arguments and later decrypts the response body
            // inside the callback.
            MCrypt mcrypt = new MCrypt();
            String _latitude = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(latitude))).trim();
            String _longitude = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(longitude))).trim();
            String _geocity = MCrypt.bytesToHex(mcrypt.encrypt(geocity)).trim();
            String _geostate = MCrypt.bytesToHex(mcrypt.encrypt(geostate)).trim();
            String _geocountry = MCrypt.bytesToHex(mcrypt.encrypt(geocountry)).trim();
            String _geopincode = MCrypt.bytesToHex(mcrypt.encrypt(geopincode)).trim();
            retroApi.appmaintenancemode(_latitude, _longitude, _geocity, _geostate, _geocountry, _geopincode).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The decrypted bytes are turned into a string and trimmed before they
                            // are parsed as JSON.
                            appMaintenanceModeApiResponse(new String(mcrypt.decrypt(response.body())).trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Validations.networkError(BaseActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void appMaintenanceModeApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing key or a non-JSON body throws; the catch swallows it and no dialog is
            // shown. Only the value 1 acts.
            int maintancemode = jsonObject.getInt("maintancemode");
            if (maintancemode == 1) {
                // Stored in alertDialog, so a later networkAvailable callback would dismiss this
                // dialog too.
                alertDialog = new AlertDialog.Builder(this, R.style.UnderMaintenanceTheme)
                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing true makes a successful logout end the process instead
                                // of opening Sign_in.
                                logoutApi(true);
                            }
                        }).show();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the network provider first and falls back to GPS only if the network provider gave no
     * last-known fix. Each fix is saved to sp_location as "lat,lng". When neither provider is
     * enabled, only enableGPS runs and no maintenance request goes out from this call.
     */
    private void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                enableGPS();
            } else {
                if (isNetworkEnabled) {
                    try {
                        // The registered updates go to onLocationChanged, which is empty, so the
                        // coordinates here come only from getLastKnownLocation.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                String strLatiLongi = latitude + "," + longitude;
                                SharedPreferences.Editor editor = Validations.getSharedPreferences(this).edit();
                                editor.putString("sp_location", strLatiLongi);
                                editor.apply();
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                // location is still null here either because the network provider is disabled or
                // because it had no last-known fix.
                if (isGPSEnabled && location == null) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                String strLatiLongi = latitude + "," + longitude;
                                SharedPreferences.Editor editor = Validations.getSharedPreferences(this).edit();
                                editor.putString("sp_location", strLatiLongi);
                                editor.apply();
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                // Without a fix, the position saved last is the one geocoded, so that the address
                // matches the coordinates that the request falls back on.
                if (latitude == 0 || longitude == 0) {
                    String[] saved = Validations.getSharedPreferences(this).getString("sp_location", "").split(",");
                    if (saved.length >= 2) {
                        latitude = Double.parseDouble(saved[0].trim());
                        longitude = Double.parseDouble(saved[1].trim());
                    }
                }
                // Locale.US yields English place names, which is what the comparison with "India"
                // below relies on.
                Geocoder geocoder = new Geocoder(BaseActivity.this, Locale.US);
                List<Address> addresses = null;
                try {
                    // Asks for at most one result, so only the best match is used.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    // With the geocoder out of reach the address stays as it was, and the request
                    // below still goes.
                    e.printStackTrace();
                }
                // addresses is null after an IOException, and an empty list means no match; in
                // both cases the geo fields keep their previous values.
                if (addresses != null) {
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        geocity = address.getLocality();
                        geostate = address.getAdminArea();
                        geocountry = address.getCountryName();
                        geopincode = address.getPostalCode();
                        // City and state are masked for locations outside India
                        if (!"India".equalsIgnoreCase(geocountry)) {
                            geocity = "XyzAbc";
                            geostate = "XyzAbc";
                        }
                    }
                }
                // Sent whether or not geocoding succeeded.
                appMaintenanceModeApi();
            }
        } catch (Exception e) {
            // Any other exception, such as a malformed saved coordinate, ends getLocation here
            // before the request is sent.
            e.printStackTrace();
        }
    }

    /**
     * The high-accuracy request with a 5,000 ms interval and a 2,000 ms fastest interval is used
     * only to ask the settings client whether location settings satisfy it. setAlwaysShow asks for
     * the resolution dialog to be shown.
     */
    private void enableGPS() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5 * 1000);
        locationRequest.setFastestInterval(2 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(getApplicationContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException e) {
                    switch (e.getStatusCode()) {
                        // Only RESOLUTION_REQUIRED is handled; it opens the system settings
                        // dialog, whose outcome returns to onActivityResult under
                        // REQUEST_CHECK_SETTINGS. Other status codes are ignored.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                resolvableApiException.startResolutionForResult(BaseActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                // After the user enables location, getLocation runs again 3000 ms later; any other
                // result leaves the coordinates unset and sends no maintenance request.
                case Activity.RESULT_OK:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLocation();
                        }
                    }, 3000);
                    break;
            }
        }
    }

    /**
     * These LocationListener callbacks do nothing, so the updates requested in getLocation never
     * change the stored coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
}

/*
 * Lets the user pick one of three deposit methods. Each method is a radio button that swaps a
 * matching child fragment into R.id.llContainer. Once location permission is held, getLocation
 * reads the last known position from the network or GPS provider, stores it under "sp_location",
 * geocodes it into city, state, country and postal code, and then calls paymentShowHideApi. That
 * request sends the six values through MCrypt, and the decrypted JSON reply decides which buttons
 * are shown and how they are labelled; initialize then checks one visible button a single time. If
 * no provider is enabled, enableGPS asks for a settings change, and onActivityResult retries
 * getLocation three seconds later.
 */
package com.pritador.project.ls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepositFragment extends Fragment implements LocationListener {

    /**
     * The three method choices. Their visibility and labels come from the server reply, and
     * checking one swaps in its fragment.
     */
    private RadioButton rbManual, rbAutomatic, rbInstant;

    private RetroApi retroApi;
    private ViewDialoque viewDialoque;

    /**
     * Becomes true once initialize has checked a default button, so later replies never select a
     * method again.
     */
    private boolean isSetFragment = false;

    /**
     * Built by enableGPS only for the settings check; the fixes themselves come from
     * locationManager.
     */
    private LocationRequest locationRequest;
    /**
     * Request code for the settings dialog started in enableGPS, matched in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10001;
    private boolean isGPSEnabled = false;
    private LocationManager locationManager;
    private boolean isNetworkEnabled = false;
    /**
     * Last known fix from the provider read last; it is null when neither provider had one.
     */
    private Location location;
    /**
     * Both stay 0 until a fix or the saved "sp_location" value fills them; getLocation and
     * paymentShowHideApi treat 0 in either one as no position.
     */
    private double latitude;
    private double longitude;
    /**
     * Minimum movement, in metres, between the updates requested from LocationManager.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Minimum time between updates: 1000 ms × 60 × 1 = 60 000 ms, one minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    /**
     * The request code of the location permission request, matched in onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSIONS_REQUEST = 1221;

    /**
     * Address parts from the geocoder. They stay null if geocoding fails or finds nothing, and
     * paymentShowHideApi passes them on as they are.
     */
    private String geocity, geostate, geocountry, geopincode;

    public DepositFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static DepositFragment newInstance() {
        return new DepositFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deposit_fragment, container, false);
        // lookupView must run before setListener, because setListener attaches listeners to the
        // buttons that lookupView finds.
        lookupView(view);

        setListener();

        // With permission already granted, the location flow starts at once. Otherwise the answer
        // reaches onRequestPermissionsResult, which calls getLocation on a grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else {
            // Calling requestPermissions on the fragment routes the answer to this fragment's
            // onRequestPermissionsResult rather than the activity's.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
        }

        return view;
    }

    private void lookupView(View view) {
        rbManual = view.findViewById(R.id.rbManual);
        rbAutomatic = view.findViewById(R.id.rbAutomatic);
        rbInstant = view.findViewById(R.id.rbInstant);

        // Retrofit client used by paymentShowHideApi; the dialog is the progress indicator shown
        // while that call runs.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        viewDialoque = new ViewDialoque(getActivity());
    }

    /**
     * The three listeners share one shape: act only when their button becomes checked, reuse a
     * fragment already registered under their tag or make a new one, replace the container's
     * contents with it, and add the swap to the back stack.
     */
    private void setListener() {
        rbManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is false when the button is being unchecked; only the newly checked button
                // commits a transaction.
                if (b) {
                    FragmentManager fragmentManager1 = getParentFragmentManager();
                    // Looking the fragment up by tag lets the manager's existing instance be
                    // reused instead of duplicated.
                    Fragment manualDepositFragment = fragmentManager1.findFragmentByTag("Manual");

                    if (manualDepositFragment == null) {
                        manualDepositFragment = ManualDepositFragment.newInstance();
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
                    fragmentTransaction.replace(R.id.llContainer, manualDepositFragment,
                            "Manual");
                    // A null name makes each selection an unnamed back-stack entry, so Back undoes
                    // the last swap.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        rbAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    FragmentManager fragmentManager1 = getParentFragmentManager();
                    Fragment automaticDepositFragment = fragmentManager1.findFragmentByTag("Automatic");

                    if (automaticDepositFragment == null) {
                        automaticDepositFragment = AutomaticDepositFragment.newInstance();
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
                    fragmentTransaction.replace(R.id.llContainer, automaticDepositFragment,
                            "Automatic");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        rbInstant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    FragmentManager fragmentManager1 = getParentFragmentManager();
                    Fragment instantDepositFragment = fragmentManager1.findFragmentByTag("Instant");

                    if (instantDepositFragment == null) {
                        instantDepositFragment = InstantDepositFragment.newInstance();
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
                    fragmentTransaction.replace(R.id.llContainer, instantDepositFragment,
                            "Instant");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    /**
     * Picks the default method by priority among visible buttons: Automatic, then Manual, then
     * Instant. Instant is checked whenever neither of the other two is visible.
     */
    private void initialize() {
        // Runs once per fragment instance, so a repeated reply from paymentShowHideApi leaves the
        // user's choice alone.
        if (isSetFragment) return;

        if (rbAutomatic.getVisibility() == View.VISIBLE) {
            // setChecked fires the button's listener, so this also loads that method's fragment.
            // For example, a reply that hides id 1 and shows id 2 checks Manual.
            rbAutomatic.setChecked(true);
        } else if (rbManual.getVisibility() == View.VISIBLE) {
            rbManual.setChecked(true);
        } else {
            rbInstant.setChecked(true);
        }

        isSetFragment = true;
    }

    /*payment show hide api integration*/

    private void paymentShowHideApi() {
        try {
            viewDialoque.showDialog();

            // Without a live fix, the coordinates come from "sp_location", stored as "lat,lng".
            // For example, "12.97,77.59" splits into 12.97 and 77.59. A value with fewer than two
            // parts leaves both at 0.
            if (latitude == 0 || longitude == 0) {
                String user_location = Validations.getSharedPreferences(getActivity()).getString("sp_location", "");
                String[] split = user_location.split(",");
                if (split.length >= 2) {
                    String latitude = split[0].trim();
                    String longitude = split[1].trim();

                    this.latitude = Double.parseDouble(latitude);
                    this.longitude = Double.parseDouble(longitude);
                }
            }
            // Each of the six values goes through mcrypt.encrypt, then MCrypt.bytesToHex, then
            // trim. The same mcrypt instance decrypts the reply in the callback.
            MCrypt mcrypt = new MCrypt();

            retroApi.paymentShowHide(
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(latitude))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(longitude))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geocity)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geostate)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geocountry)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geopincode)).trim()
            ).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is hidden on every outcome: a reply, a failure, or an exception
                    // while the request is being built.
                    viewDialoque.hideDialog();

                    // An unsuccessful status or an empty body leaves the buttons as they were, and
                    // no default is chosen.
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The body is decrypted before JSON parsing; if that throws, the trace
                            // is printed and the buttons stay unchanged.
                            String paymentShowHideApiResponse = new String(mcrypt.decrypt(response.body())).trim();
                            paymentShowHideApiResponse(paymentShowHideApiResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();

                    // A network failure only reports the error; the button state is not touched.
                    Validations.networkError(getActivity());
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Expects {"data":[{"id","status","paymenttype"},...]}. Id 1 maps to Automatic, 2 to Manual
     * and 3 to Instant. Status 1 shows the button with paymenttype as its label, and any other
     * status hides it. Entries with other ids are ignored, and a button with no entry keeps the
     * visibility it already has.
     */
    private void paymentShowHideApiResponse(String paymentShowHideApiResponse) {
        try {
            JSONObject jsonObject = new JSONObject(paymentShowHideApiResponse);

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                if (jsonObject1.getInt("id") == 1) {
                    if (jsonObject1.getInt("status") == 1) {
                        rbAutomatic.setText(jsonObject1.getString("paymenttype"));
                        rbAutomatic.setVisibility(View.VISIBLE);
                    } else {
                        rbAutomatic.setVisibility(View.GONE);
                    }
                } else if (jsonObject1.getInt("id") == 2) {
                    if (jsonObject1.getInt("status") == 1) {
                        rbManual.setText(jsonObject1.getString("paymenttype"));
                        rbManual.setVisibility(View.VISIBLE);
                    } else {
                        rbManual.setVisibility(View.GONE);
                    }
                } else if (jsonObject1.getInt("id") == 3) {
                    if (jsonObject1.getInt("status") == 1) {
                        rbInstant.setText(jsonObject1.getString("paymenttype"));
                        rbInstant.setVisibility(View.VISIBLE);
                    } else {
                        rbInstant.setVisibility(View.GONE);
                    }
                }
            }

            // Runs after every entry has been applied, so the default reflects the final
            // visibility. A parse error jumps to the catch and skips it.
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*payment show hide api integration*/

    public void getLocation() {
        // If both providers are disabled, control passes to enableGPS. Otherwise the network fix
        // is read first, and the GPS fix only if that gave nothing. Any fix is saved to
        // "sp_location", then geocoded, then paymentShowHideApi is called.
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                enableGPS();
            } else {
                if (isNetworkEnabled) {
                    try {
                        // Registering this listener keeps the updates running until onDestroy
                        // removes them; the position used here comes from getLastKnownLocation
                        // instead.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();

                                // Saved as "lat,lng", the form that paymentShowHideApi and the
                                // fallback below split on a comma.
                                String user_location = latitude + "," + longitude;
                                SharedPreferences.Editor editor1 = Validations.getSharedPreferences(getActivity()).edit();
                                editor1.putString("sp_location", user_location);
                                editor1.apply();
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                if (isGPSEnabled) {
                    // GPS is asked only when the network provider gave no last known fix.
                    if (location == null) {
                        try {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();

                                    String user_location = latitude + "," + longitude;
                                    SharedPreferences.Editor editor1 = Validations.getSharedPreferences(getActivity()).edit();
                                    editor1.putString("sp_location", user_location);
                                    editor1.apply();
                                }
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Without a fix, the position saved last is the one geocoded, so that the address
                // matches the coordinates that the request falls back on.
                if (latitude == 0 || longitude == 0) {
                    String[] saved = Validations.getSharedPreferences(getActivity()).getString("sp_location", "").split(",");
                    if (saved.length >= 2) {
                        latitude = Double.parseDouble(saved[0].trim());
                        longitude = Double.parseDouble(saved[1].trim());
                    }
                }
                // Locale.US fixes the language of the returned names, which the country comparison
                // below depends on.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.US);
                List<Address> addresses = null;
                try {
                    // Asks for at most one address for the current coordinates.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    // With the geocoder out of reach the address stays as it was, and the request
                    // below still goes.
                    e.printStackTrace();
                }

                if (addresses != null && addresses.size() > 0) {
                    Address realAddress = addresses.get(0);
                    geocity = realAddress.getLocality();
                    geostate = realAddress.getAdminArea();
                    geocountry = realAddress.getCountryName();
                    geopincode = realAddress.getPostalCode();

                    // Outside India, city and state are replaced by the fixed string "XyzAbc";
                    // country and postal code are sent as geocoded.
                    if (!"India".equalsIgnoreCase(geocountry)) {
                        geocity = "XyzAbc";
                        geostate = "XyzAbc";
                    }
                }

                /*payment show hide api integration*/
                paymentShowHideApi();
                /*payment show hide api integration*/
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Checks the current permission state instead of grantResults, so any result for this
        // request code is judged against what holds now.
        if (requestCode == LOCATION_PERMISSIONS_REQUEST) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                // When Android allows a rationale, OK simply asks again. Otherwise OK opens this
                // app's details page in system settings and then asks again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The dialog is not cancelable, so the only way out is OK.
                    new MaterialAlertDialogBuilder(getActivity()).setCancelable(false)
                            .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                            .setTitle("Location Permission")
                            .setMessage("Allow location permission")
                            .setPositiveButton("Ok", (dialog, which) -> {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                            }).create().show();
                } else {
                    new MaterialAlertDialogBuilder(getActivity()).setCancelable(false)
                            .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                            .setTitle("Location Permission")
                            .setMessage("Allow location permission")
                            .setPositiveButton("Ok", (dialog, which) -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);

                                // This runs right after startActivity, so the request is made as
                                // the settings page opens, not after the user returns.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                            }).create().show();
                }
            }
        }
    }

    private void enableGPS() {
        // High-accuracy request every 5000 ms, at most every 2000 ms, used only to ask whether the
        // device's location settings satisfy it.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(getActivity().getApplicationContext())
                .checkLocationSettings(builder.build());

        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // A successful result means the settings already fit, and nothing more happens
                    // here. Only RESOLUTION_REQUIRED starts the system dialog; other status codes
                    // are dropped.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException e) {
                    switch (e.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                // Started from the fragment, so the result returns to this
                                // fragment's onActivityResult with REQUEST_CHECK_SETTINGS.
                                DepositFragment.this.startIntentSenderForResult(resolvableApiException.getResolution().getIntentSender(),
                                        REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null);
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted settings change retries. The 3000 ms delay lets the providers come up
        // before getLocation checks them again.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLocation();
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updates that getLocation asked for end with the fragment.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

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
}

/*
 * Runs an instant UPI deposit screen: the user picks a UPI app type, enters or builds up an
 * amount, and taps deposit, which leads to a server payment request. When the view is created, the
 * fragment binds its views and listeners and then sends five Retrofit requests at once. Their
 * responses fill shared fields: the help video link, the payee UPI details, the amount limits, the
 * user's profile and address, and the gateway id and type. The deposit tap checks the location
 * permission, the UPI type and the amount. It then calls getLocation, which reads a last-known
 * fix, reverse-geocodes it and, based on gatewayId, sends one of three encrypted payment requests.
 * On one path the EasyUpiPayment library opens a UPI app, and its result comes back through the
 * PaymentStatusListener methods, which report it to the server.
 */
package com.pritador.project.ls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.pritador.project.ls.Adapter.UpiArrayAdapter;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;
import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;
import dev.shreyaspatil.easyupipayment.model.TransactionStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements LocationListener so getLocation can register this fragment for provider updates and
 * onDestroy can unregister it. Implements PaymentStatusListener so the UPI payment started in
 * getPayuUPI reports back to onTransactionCompleted or onTransactionCancelled.
 */
public class InstantDepositFragment extends Fragment implements LocationListener, PaymentStatusListener {
    private final String TAG = InstantDepositFragment.class.getSimpleName();

    private TextView tvUpiId;
    private TextInputEditText etAmount,etUpiId;
    private MaterialButton mbDeposit;
    private TextView tvHowToPlay,tvMinMaxAmount;
    private WebView wvVideoView;
    /**
     * True while the help video is shown; the llHowToPlay click flips it and uses it to choose
     * between showing and hiding the WebView.
     */
    private boolean webviewVideoPlayed;
    /**
     * Null until howToDepositVideosApi gets a response, so a toggle tapped earlier loads a null
     * address.
     */
    private String videoUrl;
    private LinearLayout llHowToPlay;
    private TextView tvAmount300,tvAmount500,tvAmount1000,tvAmount2000,tvAmount5000,tvAmount10000,tvAmount15000,tvAmount20000,tvAmount25000;
    /**
     * dp_id comes from preferences in initialize. The rest are filled by
     * userAddressDetailsApiResponse, with fallbacks to preferences. email is not read from the
     * response; its only assignment takes "sp_email_google". Each of these values goes, encrypted,
     * into the payment requests.
     */
    private String dp_id,email,firstname,lastname,address,state,city,postcode,mobile;
    /**
     * The user's own UPI id. Its dropdown lists the ids saved under "sp_upi_id", and
     * userAddressDetailsApiResponse fills it with the first saved id when it is empty.
     */
    private AutoCompleteTextView txtUpi;
    private RetroApi retroApi;
    private ViewDialoque viewDialoque;
    /**
     * Chooses which payment request getLocation sends. It stays 0 until instantPayUrlsApiResponse
     * sets it, and 0 matches no branch, so a deposit made before that response starts no payment.
     */
    private int gatewayId;
    private String gatewayName,gatewayType;
    private Spinner spinner_upi_type;
    /**
     * The label of the spinner's current item, for example "Select UPI Type" at position 0. It is
     * null until the spinner first reports a selection.
     */
    private String upiType;
    /**
     * Payee details from abUpiListApiResponse. getPayuUPI passes upiId, upiName and upiMCode to
     * the EasyUpiPayment builder. Local variables named upiId in the payment methods hide this
     * field inside their own scope.
     */
    private String upiId,upiName,upiMCode,upiNote;
    /**
     * Kept between getLocation calls. If the network branch leaves it non-null, the GPS branch is
     * skipped. If the network provider is off, a fix from an earlier call also skips the GPS
     * branch.
     */
    private Location location;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private LocationManager locationManager;
    /**
     * Request code for the location-settings resolution started in enableGPS; onActivityResult
     * matches on it to retry getLocation.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10001;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only this
     * code.
     */
    public static final int LOCATION_PERMISSIONS_REQUEST = 1221;
    /**
     * Minimum distance, in metres, passed to requestLocationUpdates; together with
     * MIN_TIME_BW_UPDATES it limits how often the provider reports.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    /**
     * 1000 * 60 * 1 = 60000 ms, the minimum time between updates passed to requestLocationUpdates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    private LocationRequest locationRequest;
    /**
     * Equals the number of entries in latArray and in lngArray, which hold twelve values each.
     */
    private int MAX_LOC = 12;
    /**
     * Filled from the first Geocoder result in getLocation and sent with every payment request.
     * They stay null if geocoding never returns an address.
     */
    private String geocity,geostate,geocountry,geopincode;
    private double[] latArray = {25.416676,
            21.779188,
            21.164993,
            23.125587,
            22.511976,
            12.695032,
            23.302189,
            9.515625,
            20.484348,
            24.953514,
            21.092159,
            25.563322};
    private double[] lngArray = {86.129379,
            87.744629,
            81.775307,
            88.546867,
            88.250992,
            78.621887,
            81.356804,
            78.100014,
            86.119194,
            84.011787,
            71.770462,
            84.869804};
    /**
     * Zero means no coordinate is known yet. The deposit click falls back to the "sp_location"
     * preference for them, and getLocation overwrites them from a last-known fix.
     */
    private double latitude,longitude;
    /**
     * Defaults used by the deposit check until automaticLimitOptionsApiResponse replaces them with
     * the server's limits for entry id 2.
     */
    private int minAmount=500,maxAmount=50000;

    public InstantDepositFragment() {
        // Required empty public constructor
    }

    public static InstantDepositFragment newInstance() {
        return new InstantDepositFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.instant_deposit_fragment, container,false);

        // View Lookup cache
        lookupView(view);

        // Listeners attach to the views found by lookupView, so lookupView must run first.
        setListener();

        // Every API call below uses retroApi and viewDialoque, and userAddressDetailsApi encrypts
        // dp_id, so initialize has to run before any of them.
        initialize();

        // Each of these calls enqueues its request and returns at once, so all five run together
        // and their callbacks arrive in any order. Each one calls viewDialoque.showDialog, and its
        // callbacks call hideDialog.
        howToDepositVideosApi();

        abUpiListApi();

        automaticLimitOptionsApi();

        userAddressDetailsApi();

        instantPayUrlsApi();

        // Saved UPI ids are stored as one semicolon-joined string. For example, "a@x;b@y" splits
        // into two dropdown suggestions for txtUpi.
        String upi = Validations.getSharedPreferences(getActivity())
                .getString("sp_upi_id",null);
        // A missing preference gives null here. The guard is there so that split is not called on
        // it, and in that case the field gets no suggestions.
        if (Validations.isValidString(upi)){
            List<String> upiList = Arrays.asList(upi.split(";"));
            if (!upiList.isEmpty()){
                UpiArrayAdapter adapter = new UpiArrayAdapter(getActivity(), upiList);
                txtUpi.setAdapter(adapter);
            }
        }
        return view;
    }

    /**
     * view cache objects initialize
     */
    private void lookupView(View view){
        tvUpiId =  view.findViewById(R.id.tvUpiId);
        tvMinMaxAmount = view.findViewById(R.id.tvMinMaxAmount);
        etAmount = view.findViewById(R.id.etAmount);
        mbDeposit = view.findViewById(R.id.mbDeposit);
        tvHowToPlay = view.findViewById(R.id.tvHowToPlay);
        wvVideoView =  view.findViewById(R.id.wvVideoView);
        // The help video page is loaded in this WebView, and JavaScript is turned on for it before
        // any page is loaded.
        wvVideoView.getSettings().setJavaScriptEnabled(true);
        tvAmount300 = view.findViewById(R.id.tvAmount300);
        tvAmount500 = view.findViewById(R.id.tvAmount500);
        tvAmount1000 = view.findViewById(R.id.tvAmount1000);
        tvAmount2000 = view.findViewById(R.id.tvAmount2000);
        tvAmount5000 = view.findViewById(R.id.tvAmount5000);
        tvAmount10000 = view.findViewById(R.id.tvAmount10000);
        tvAmount15000 = view.findViewById(R.id.tvAmount15000);
        tvAmount20000 = view.findViewById(R.id.tvAmount20000);
        tvAmount25000 = view.findViewById(R.id.tvAmount25000);
        txtUpi = view.findViewById(R.id.txtUpi);
        llHowToPlay = view.findViewById(R.id.llHowToPlay);
        spinner_upi_type =  view.findViewById(R.id.spinner_upi_type);
        // Tints the spinner's background drawable with the primary colour, using SRC_ATOP so the
        // tint only covers pixels the drawable already draws.
        spinner_upi_type.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        List<String> upiTypes = new ArrayList<>();
        // Position 0 is a placeholder. The deposit click rejects it by comparing against this
        // exact string, so the two literals must stay identical.
        upiTypes.add("Select UPI Type");
        upiTypes.add("PhonePe");
        upiTypes.add("GooglePay");
        upiTypes.add("Paytm");
        upiTypes.add("AmazonPay");
        upiTypes.add("Bhim");
        // The closed spinner uses signup_state_simple_list_item_1, and the open dropdown uses
        // simple_list_item_1.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.signup_state_simple_list_item_1, upiTypes);
        dataAdapter.setDropDownViewResource(R.layout.simple_list_item_1);
        spinner_upi_type.setAdapter(dataAdapter);
    }

    /**
     * initialize class objects
     */
    private void initialize(){
        // All requests in this fragment go through this one RetroApi built on SSLPinning's
        // Retrofit instance, and every endpoint returns a String body that is decrypted before
        // use.
        retroApi = SSLPinning
                .getRetrofit()
                .create(RetroApi.class);

        viewDialoque = new ViewDialoque(getActivity());

        // dp_id is the user id sent, encrypted, with the address lookup, the payment requests and
        // the UPI callback. It is null if "sp_emp_id" was never stored.
        dp_id = Validations.getSharedPreferences(getActivity())
                .getString("sp_emp_id",null);
    }

    /**
     * all button click callback
     */
    private void setListener() {
        // Each amount chip adds its value to the current amount instead of replacing it, and an
        // empty field counts as 0. For example, "700" followed by a tap on this chip becomes
        // "1000".
        tvAmount300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 300;

                etAmount.setText(String.valueOf(amt_));
                // setText puts the cursor at the start, so this moves it to the end of the new
                // text, whose length is read again through getAmount.
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 500;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 1000;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 2000;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 5000;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 10000;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount15000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 15000;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount20000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 20000;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        // Chips add up without a ceiling. Three taps here on an empty field give 75000, which is
        // over the default maxAmount of 50000, and the deposit check then rejects it.
        tvAmount25000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = getAmount().isEmpty()?"0":getAmount();
                int amt_ = Integer.parseInt(amt);
                amt_ = amt_ + 25000;

                etAmount.setText(String.valueOf(amt_));
                etAmount.setSelection(getAmount().length());
            }
        });

        mbDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks below run only when the permission is already granted. When it is
                // not, the permission is requested, and onRequestPermissionsResult later calls
                // getLocation directly.
                if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // upiType is null before the spinner reports anything, and it equals the
                    // placeholder label at position 0; either case stops the deposit here.
                    if (!Validations.isValidString(upiType) || upiType.equals("Select UPI Type")){
                        Toast.makeText(getActivity(), "Please Select UPI Type", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getAmount().isEmpty()) {
                        Toast.makeText(getActivity(), "Please Enter Amount", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both bounds are inclusive. With limits of 500 and 50000, an amount of 500 or
                    // 50000 passes and 499 is rejected. The toast shows whatever limits the server
                    // supplied.
                    if (Integer.parseInt(getAmount())<minAmount || Integer.parseInt(getAmount())>maxAmount){
                        Toast.makeText(getActivity(), "Amount should be minimum " + minAmount +" - maximum  "+maxAmount, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // If either coordinate is still 0, the last pair that getLocation stored is
                    // used, in the form "lat,lng". For example, "22.5, 88.3" gives 22.5 and 88.3.
                    // An empty preference splits into one element, so the coordinates stay 0.
                    if (latitude == 0 || longitude == 0) {
                        SharedPreferences sharedPreferences = Validations.getSharedPreferences(getActivity());
                        String location = sharedPreferences.getString("sp_location", "");
                        String[] latLngArr = location.split(",");
                        if (latLngArr.length >= 2) {
                            String lat = latLngArr[0].trim();
                            String lng = latLngArr[1].trim();
                            latitude = Double.parseDouble(lat);
                            longitude = Double.parseDouble(lng);
                        }
                    }

                    // getLocation refreshes the coordinates, geocodes them and then sends the
                    // payment request for the current gatewayId.
                    getLocation();

                } else {
                    // Calling the fragment's own requestPermissions sends the result to this
                    // fragment's onRequestPermissionsResult rather than to the activity's.
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},LOCATION_PERMISSIONS_REQUEST);
                }
            }
        });

        llHowToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the video is hidden, loading "about:blank" replaces the video page, so
                // hiding the view does not leave that page loaded behind it.
                if (webviewVideoPlayed){
                    webviewVideoPlayed = false;
                    tvHowToPlay.setText("HOW TO DEPOSIT");
                    wvVideoView.setVisibility(View.GONE);
                    wvVideoView.loadUrl("about:blank");
                }else {
                    webviewVideoPlayed = true;
                    tvHowToPlay.setText("HIDE");
                    wvVideoView.setVisibility(View.VISIBLE);
                    wvVideoView.loadUrl(videoUrl);
                }
            }
        });

        spinner_upi_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selects position i again and records its label. With the adapter built in
                // lookupView, position 0 gives the placeholder label.
                spinner_upi_type.setSelection(i);
                upiType = adapterView.getItemAtPosition(i).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private String getAmount() {
        // Trimmed, so "  1200 " is read as "1200" by the amount checks, the chips and every
        // request that sends the amount.
        return etAmount.getText().toString().trim();
    }

    private String getUpi() {
        // Not trimmed, unlike getAmount, so any spaces typed around the UPI id are saved to the
        // preference list and sent with the requests.
        return txtUpi.getText().toString();
    }

    private void instantPayUrlsApi(){
        viewDialoque.showDialog();

        // Takes no request arguments. A failure here leaves gatewayId at 0, so later deposit taps
        // start no payment.
        retroApi.instantPayUrls().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body()!=null){
                    try {
                        MCrypt mcrypt = new MCrypt();
                        String _res = new String(mcrypt.decrypt(response.body())).trim();
                        instantPayUrlsApiResponse(_res);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                viewDialoque.hideDialog();
                Validations.networkError(getActivity());
            }
        });
    }

    /**
     * Expects {"data":{"id":..,"name":..,"type":..}}. The fields are assigned in order, so if
     * "name" is missing, gatewayId is already set while gatewayName and gatewayType keep their old
     * values. gatewayType is later passed to AppWebView as "game_url_type".
     */
    private void instantPayUrlsApiResponse(String res){

        try {

            JSONObject rootObject = new JSONObject(res);

            JSONObject jsonObject = rootObject.getJSONObject("data");

            gatewayId = jsonObject.getInt("id");
            gatewayName = jsonObject.getString("name");
            gatewayType = jsonObject.getString("type");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * PayGPay Deposit
     */
    private void paygpayInstantPaymentApi(){
        try {
            viewDialoque.showDialog();

            MCrypt mcrypt = new MCrypt();

            String upi = getUpi();

            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sp.edit();
            // This local upiId is the saved semicolon-joined list, not the payee field. A new id
            // is appended only if it is not already an exact entry. For example, "a@x" plus a
            // typed "b@y" becomes "a@x;b@y", while typing "a@x" again changes nothing.
            String upiId = sp.getString("sp_upi_id",null);
            if (Validations.isValidString(upiId)){
                List<String> upiList = Arrays.asList(upiId.split(";"));
                if (!upiList.contains(upi)){
                    editor.putString("sp_upi_id",upiId+";"+upi);
                    editor.apply();
                }
            }else {
                editor.putString("sp_upi_id",upi);
                editor.apply();
            }

            // Every argument is passed through mcrypt.encrypt, then MCrypt.bytesToHex, then trim.
            // The arguments are positional, so their order must match the parameter order of
            // RetroApi.paygpayInstantPayment.
            retroApi.paygpayInstantPayment
                    (MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(getAmount())).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(address)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(firstname)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(lastname)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(email)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(mobile)).trim(),//mobile
                            MCrypt.bytesToHex(mcrypt.encrypt(city)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(postcode)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(getUpi())).trim(),

                            MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(latitude))).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(longitude))).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(state)).trim(),//State
                            MCrypt.bytesToHex(mcrypt.encrypt(geocity)).trim(),//city
                            MCrypt.bytesToHex(mcrypt.encrypt(geostate)).trim(),//geostate
                            MCrypt.bytesToHex(mcrypt.encrypt(geocountry)).trim(),//geocountry
                            MCrypt.bytesToHex(mcrypt.encrypt(geopincode)).trim()//geopincode
                    )
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            viewDialoque.hideDialog();
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                    SharedPreferences.Editor editor = sp.edit();
                                    // On success, the UPI id used for this instant deposit is
                                    // stored under "sp_ins_upi", separately from the "sp_upi_id"
                                    // suggestion list.
                                    editor.putString("sp_ins_upi",getUpi());
                                    editor.apply();

                                    Intent intent = new Intent(getActivity(), AppWebView.class);
                                    intent.putExtra("type", "InstantDeposit");
                                    // The decrypted body is passed through unchanged as the
                                    // address AppWebView opens; "type" tells that activity this is
                                    // an instant deposit.
                                    intent.putExtra("game_url", new String(mcrypt.decrypt(response.body())).trim());
                                    intent.putExtra("game_url_type", gatewayType);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(getActivity());
                        }
                    });
        }catch (Exception e){
            // Catches anything thrown before enqueue returns, for example while encrypting the
            // arguments. No request is then sent, and only the dialog is closed.
            viewDialoque.hideDialog();
        }
    }

    /**
     * Used when gatewayId is 6. It saves the typed UPI id and asks the server to create a
     * transaction. If the server returns a transaction id, it opens a UPI app through
     * EasyUpiPayment, and the app's result comes back to this fragment's PaymentStatusListener
     * methods.
     */
    private void getPayuUPI(){
        try {
            String upi = getUpi();

            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sp.edit();
            String savedUpi = sp.getString("sp_upi_id",null);
            if (Validations.isValidString(savedUpi)){
                List<String> upiList = Arrays.asList(savedUpi.split(";"));
                if (!upiList.contains(upi)){
                    editor.putString("sp_upi_id",savedUpi+";"+upi);
                    editor.apply();
                }
            }else {
                editor.putString("sp_upi_id",upi);
                editor.apply();
            }

            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.payuPayment
                    (MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(getAmount())).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(address)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(firstname)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(lastname)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(email)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(mobile)).trim(),//mobile
                            MCrypt.bytesToHex(mcrypt.encrypt(city)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(postcode)).trim(),

                            MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(latitude))).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(longitude))).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(state)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(upiType.toLowerCase())).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt("UPI")).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(geocity)).trim(),//geocity
                            MCrypt.bytesToHex(mcrypt.encrypt(geostate)).trim(),//geostate
                            MCrypt.bytesToHex(mcrypt.encrypt(geocountry)).trim(),//geocountry
                            MCrypt.bytesToHex(mcrypt.encrypt(geopincode)).trim()//geopincode
                    )
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                viewDialoque.hideDialog();
                                if (response.isSuccessful() && response.body() != null) {

                                    JSONObject rootObject = new JSONObject(new String(mcrypt.decrypt(response.body())).trim());
                                    String macAddress = rootObject.optString("macid","");

                                    // A missing "macid" becomes "" through optString and is
                                    // compared like any other value. A mismatch posts
                                    // CheckSessionLogoutEvent, but the rest of this response is
                                    // still processed.
                                    if (!macAddress.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                        EventBus.getDefault().post(new CheckSessionLogoutEvent());
                                    }
                                    // getInt throws when "Code" is absent; the catch below then
                                    // drops the response, and nothing is shown to the user.
                                    int Code = rootObject.getInt("Code");
                                    if (Code == 401){
                                        String message = rootObject.getString("message");
                                        Validations.showToast(getActivity(),message);
                                    }else {
                                        String txnId = rootObject.getString("transaction_id");

                                        // PaymentApp.ALL stays in place only if upiType matches
                                        // none of the labels below. Each branch that matches
                                        // checks that its app's package is installed. If it is
                                        // not, a toast is shown and the method returns, leaving
                                        // the transaction the server just created unpaid.
                                        PaymentApp payAPP = PaymentApp.ALL;
                                        if ("PhonePe".equalsIgnoreCase(upiType)){
                                            payAPP = PaymentApp.PHONE_PE;
                                            if (!Validations.isPackageInstalled("com.phonepe.app", getActivity().getPackageManager())) {
                                                Toast.makeText(getActivity(), "PhonePe is not installed in device.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }else if ("Paytm".equalsIgnoreCase(upiType)){
                                            payAPP = PaymentApp.PAYTM;
                                            if (!Validations.isPackageInstalled("net.one97.paytm", getActivity().getPackageManager())) {
                                                Toast.makeText(getActivity(), "Paytm is not installed in device.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }else if ("GooglePay".equalsIgnoreCase(upiType)){
                                            payAPP = PaymentApp.GOOGLE_PAY;
                                            if (!Validations.isPackageInstalled("com.google.android.apps.nbu.paisa.user", getActivity().getPackageManager())) {
                                                Toast.makeText(getActivity(), "GooglePay is not installed in device.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }else if ("AmazonPay".equalsIgnoreCase(upiType)){
                                            payAPP = PaymentApp.AMAZON_PAY;
                                            if (!Validations.isPackageInstalled("in.amazon.mShop.android.shopping", getActivity().getPackageManager())) {
                                                Toast.makeText(getActivity(), "AmazonPay is not installed in device.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }else if ("Bhim".equalsIgnoreCase(upiType)){
                                            payAPP = PaymentApp.BHIM_UPI;
                                            if (!Validations.isPackageInstalled("in.org.npci.upiapp", getActivity().getPackageManager())) {
                                                Toast.makeText(getActivity(), "Bhim is not installed in device.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        // The payee comes from abUpiListApiResponse, and the
                                        // server's transaction id is used as the transaction id,
                                        // the reference id and the description. The amount gets a
                                        // fixed two-decimal suffix: "1200" is sent as "1200.00".
                                        EasyUpiPayment easyUpiPayment = new EasyUpiPayment.Builder(getActivity())
                                                .with(payAPP)
                                                .setPayeeVpa(upiId)
                                                .setPayeeName(upiName)
                                                .setTransactionId(txnId)
                                                .setTransactionRefId(txnId)
                                                .setPayeeMerchantCode(upiMCode)
                                                .setDescription(txnId)
                                                .setAmount(getAmount()+".00")
                                                .build();

                                        // Registers this fragment so the UPI app's outcome reaches
                                        // onTransactionCompleted or onTransactionCancelled, which
                                        // report it back to the server.
                                        easyUpiPayment.setPaymentStatusListener(InstantDepositFragment.this);

                                        easyUpiPayment.startPayment();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(getActivity());
                        }
                    });
        }catch (Exception e){
            viewDialoque.hideDialog();
        }
    }

    /**
     * PayGrk Deposit
     */
    private void getPayGRkUPI(){
        try {
            String upi = getUpi();

            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sp.edit();
            String upiId = sp.getString("sp_upi_id",null);
            if (Validations.isValidString(upiId)){
                List<String> upiList = Arrays.asList(upiId.split(";"));
                if (!upiList.contains(upi)){
                    editor.putString("sp_upi_id",upiId+";"+upi);
                    editor.apply();
                }
            }else {
                editor.putString("sp_upi_id",upi);
                editor.apply();
            }

            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            // The arguments are positional and must match the parameter order of
            // RetroApi.rkPaygPayment. Unlike the other two requests, this one includes the
            // literals "UPI" and "Poker" between the address fields and the location fields.
            retroApi.rkPaygPayment
                    (MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(getAmount())).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(address)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(firstname)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(lastname)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(email)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(mobile)).trim(),//mobile
                            MCrypt.bytesToHex(mcrypt.encrypt(city)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(postcode)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt("UPI")).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(latitude))).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(longitude))).trim(),

                            MCrypt.bytesToHex(mcrypt.encrypt("Poker")).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(state)).trim(),//State
                            MCrypt.bytesToHex(mcrypt.encrypt(upi)).trim(),
                            MCrypt.bytesToHex(mcrypt.encrypt(geocity)).trim(),//city
                            MCrypt.bytesToHex(mcrypt.encrypt(geostate)).trim(),//geostate
                            MCrypt.bytesToHex(mcrypt.encrypt(geocountry)).trim(),//geocountry
                            MCrypt.bytesToHex(mcrypt.encrypt(geopincode)).trim()//geopincode
                    )
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                viewDialoque.hideDialog();
                                if (response.isSuccessful() && response.body() != null) {
                                    SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Runs before the body is decrypted, so "sp_ins_upi" is
                                    // updated whenever the response is successful, even if parsing
                                    // fails afterwards.
                                    editor.putString("sp_ins_upi",getUpi());
                                    editor.apply();

                                    JSONObject rootObject = new JSONObject(new String(mcrypt.decrypt(response.body())).trim());
                                    String macAddress = rootObject.optString("macid","");

                                    if (!macAddress.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                        EventBus.getDefault().post(new CheckSessionLogoutEvent());
                                    }
                                    // Not cancelable, so the user has to tap Ok; that only
                                    // dismisses the dialog and leaves the user on this screen.
                                    new MaterialAlertDialogBuilder(getActivity())
                                            .setCancelable(false)
                                            .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                            .setTitle("UPI Notification")
                                            .setMessage("Check your notification or go to UPI app to do payment.")
                                            .setPositiveButton("Ok",(dialogInterface, i) -> {
                                                dialogInterface.dismiss();
                                            })
                                            .create()
                                            .show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(getActivity());
                        }
                    });
        }catch (Exception e){
            viewDialoque.hideDialog();
        }
    }

    /*Get Location Manager and check for GPS & Network*/
    public void getLocation(){
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled || isNetworkEnabled) {

                if (isNetworkEnabled) {
                    try {
                        // onLocationChanged is empty, so these registered updates change nothing
                        // here; the coordinates come only from getLastKnownLocation. onDestroy
                        // removes the registration.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                // Stored as "lat,lng", which is the format the deposit click
                                // splits on "," to restore latitude and longitude.
                                String loc = latitude + "," + longitude;

                                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("sp_location", loc);
                                editor.apply();
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                if (isGPSEnabled) {
                    if (location == null) {
                        try {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    String loc = latitude + "," + longitude;

                                    SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("sp_location", loc);
                                    editor.apply();
                                }
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //Set Address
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
                    Address address = addresses.get(0);
                    geocity = address.getLocality();
                    geostate = address.getAdminArea();
                    geocountry = address.getCountryName();
                    geopincode = address.getPostalCode();

                    // A null country name also fails this test. Outside India, city and state are
                    // replaced with the literal "XyzAbc", while the country name and postal code
                    // keep their geocoded values.
                    if (!"India".equalsIgnoreCase(geocountry)){
                        geocity = "XyzAbc";
                        geostate = "XyzAbc";
                    }
                }

                // Ids 1, 2, 4 and 5 do nothing, as do any ids not listed, including the initial 0.
                // Only 3, 6 and 7 send a payment request.
                if (gatewayId == 1 || gatewayId == 2){

                }else if (gatewayId == 3){
                    paygpayInstantPaymentApi();
                }else if (gatewayId == 4 || gatewayId == 5){

                }else if (gatewayId == 6){
                    getPayuUPI();
                }else if (gatewayId == 7){
                    getPayGRkUPI();
                }

            } else {
                // With neither provider on, no payment is sent now. enableGPS asks for location
                // settings, and a RESULT_OK in onActivityResult calls getLocation again.
                enableGPS();
            }
        } catch (Exception e) {
            // Swallows any failure from the whole sequence, including exceptions thrown by the
            // payment methods before they return.
            e.printStackTrace();
        }

    }

    /**
     * Builds a high-accuracy request with 5000 ms and 2000 ms intervals only to check location
     * settings with Google Play services. setAlwaysShow asks that the settings dialog be shown.
     * Nothing here starts location updates.
     */
    private void enableGPS() {

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);


        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(getActivity())
                        .checkLocationSettings(builder.build());

        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull
                                           Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings are not satisfied. When they
                    // already are, nothing follows, and the user taps deposit again.
                    LocationSettingsResponse response = task.getResult(ApiException.class);

                } catch (ApiException ex) {
                    switch (ex.getStatusCode()) {
                        // Only RESOLUTION_REQUIRED is handled; any other status code ends
                        // silently.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException =
                                        (ResolvableApiException) ex;
                                // Launched through the fragment so the result comes back to this
                                // fragment's onActivityResult with REQUEST_CHECK_SETTINGS. The
                                // null fill-in intent, the zero flags and the null options are the
                                // defaults.
                                InstantDepositFragment.this.startIntentSenderForResult(resolvableApiException.getResolution().getIntentSender()
                                        , REQUEST_CHECK_SETTINGS
                                        , null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                                sendIntentException.printStackTrace();
                            }
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS: {
                // Only RESULT_OK retries. If the user declines the dialog, no deposit is made
                // until they tap again.
                if (resultCode == Activity.RESULT_OK) {
                    // new Handler() uses the calling thread's looper, which is the main thread
                    // here, and getLocation runs on it 3000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLocation();
                        }
                    },3000);

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch (requestCode) {
            case LOCATION_PERMISSIONS_REQUEST: {
                // Checks the current permission state instead of grantResults. When it is granted,
                // getLocation is called directly, which skips the UPI type and amount checks that
                // the deposit click makes.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                   getLocation();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new MaterialAlertDialogBuilder(getActivity())
                            .setCancelable(false)
                            .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                            .setTitle("Location Permission")
                            .setMessage("Allow location permission")
                            .setPositiveButton("Ok",(dialogInterface, i) -> {
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        LOCATION_PERMISSIONS_REQUEST);
                            })
                            .create()
                            .show();
                } else {
                    // Reached when asking again is not possible or not yet indicated. Ok opens
                    // this app's details page in system settings and also issues a new permission
                    // request.
                    new MaterialAlertDialogBuilder(getActivity())
                            .setCancelable(false)
                            .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                            .setTitle("Location Permission")
                            .setMessage("Allow location permission")
                            .setPositiveButton("Ok",(dialogInterface, i) -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // An app-details intent needs a "package:" URI naming this app,
                                // built here with Uri.fromParts.
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        LOCATION_PERMISSIONS_REQUEST);
                            })
                            .create()
                            .show();
                }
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

    /**
     * Updates from the providers registered in getLocation arrive here and are ignored. The
     * payment path uses only last-known fixes.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Sends only the encrypted dp_id, so initialize must have read "sp_emp_id" first. The
     * decrypted JSON goes to userAddressDetailsApiResponse, which fills the profile fields that
     * the payment requests send.
     */
    private void userAddressDetailsApi(){
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.userAddressDetails(MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            viewDialoque.hideDialog();
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    String res = new String(mcrypt.decrypt(response.body())).trim();
                                    userAddressDetailsApiResponse(res);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(getActivity());
                        }
                    });
        }catch (Exception e){
            viewDialoque.hideDialog();
        }
    }

    /**
     * Reads the profile fields in order with getString, so one missing key throws and skips every
     * later field and all the preference fallbacks. Each field that isValidStringNull rejects is
     * replaced by its own preference key, for example an empty "pincode" by "sp_postcode".
     */
    private void userAddressDetailsApiResponse(String res){
        try {
            JSONObject rootObject = new JSONObject(res);
            String macAddress = rootObject.optString("macid","");

            if (!macAddress.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            firstname = rootObject.getString("firstname");
            lastname = rootObject.getString("lastname");
            address = rootObject.getString("address");
            state =  rootObject.getString("state");
            city =  rootObject.getString("city");
            postcode = rootObject.getString("pincode");
            mobile = rootObject.getString("mobile");

            SharedPreferences sp = Validations.getSharedPreferences(getActivity());

            if (!Validations.isValidStringNull(firstname)){
                firstname =  sp.getString("sp_emp_name",null);
            }
            if (!Validations.isValidStringNull(lastname)){
                lastname =  sp.getString("sp_emp_last_name",null);
            }
            if (!Validations.isValidStringNull(address)){
                address = sp.getString("sp_address",null);
            }
            if (!Validations.isValidStringNull(city)){
                city = sp.getString("sp_city",null);
            }
            if (!Validations.isValidStringNull(state)){
                state =  sp.getString("sp_emp_state",null);
            }
            if (!Validations.isValidStringNull(mobile)){
                mobile =  sp.getString("sp_emp_contact",null);
            }
            if (!Validations.isValidStringNull(postcode)){
                postcode =  sp.getString("sp_postcode",null);
            }

            // If the UPI box is empty, it is filled with the first saved id. For example,
            // "a@x;b@y" fills it with "a@x".
            if (!Validations.isValidStringNull(getUpi())){
                String upi =  sp.getString("sp_upi_id",null);
                if (Validations.isValidStringNull(upi)){
                    List<String> upiList = Arrays.asList(upi.split(";"));
                    if (!upiList.isEmpty()){
                        txtUpi.setText(upiList.get(0));
                    }
                }
            }

            if (!Validations.isValidStringNull(email)){
                email = sp.getString("sp_email_google",null);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void automaticLimitOptionsApi(){
        viewDialoque.showDialog();

        retroApi.automaticLimitOptions().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body()!=null){
                    try {
                        MCrypt mcrypt = new MCrypt();
                        String _res = new String(mcrypt.decrypt(response.body())).trim();
                        automaticLimitOptionsApiResponse(_res);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                viewDialoque.hideDialog();
                Validations.networkError(getActivity());
            }
        });
    }

    /**
     * Scans the "data" array for the entry with id 2 and stops at the first one it finds. For
     * example, {"id":2,"minamt":300,"maxamt":20000} sets the limits to 300 and 20000 and updates
     * the label. If no entry matches, the defaults stay in place and the label is left unchanged.
     */
    private void automaticLimitOptionsApiResponse(String res){
        try {
            JSONObject rootObject = new JSONObject(res);

            JSONArray jsonArray = rootObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int id = jsonObject.getInt("id");

                if (id == 2){
                    minAmount = jsonObject.getInt("minamt");
                    maxAmount = jsonObject.getInt("maxamt");
                    // The instance_limit string resource is formatted with the minimum and maximum
                    // as its two arguments.
                    tvMinMaxAmount.setText(String.format(getString(R.string.instance_limit), minAmount, maxAmount));
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Get How to deposit youtube Links*/
    public void howToDepositVideosApi(){
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();

            retroApi.howToDepositVideos(MCrypt.bytesToHex(mcrypt.encrypt("Instant")).trim()).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            viewDialoque.hideDialog();
                            if (response.isSuccessful() && response.body() != null) {
                                try{
                                    JSONObject rootObject = new JSONObject(new String(mcrypt.decrypt(response.body())).trim());
                                    String videoLink = rootObject.getString("link");

                                    // videoUrl holds the full address, and
                                    // the toggle above loads it as it is.
                                    videoUrl = "https://media.example/"+videoLink;

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(getActivity());
                        }
                    });
        }catch (Exception e){
            viewDialoque.hideDialog();
        }
    }

    /**
     * Takes no request arguments. The decrypted response gives the payee details that getPayuUPI
     * hands to EasyUpiPayment.
     */
    private void abUpiListApi(){

        viewDialoque.showDialog();
        retroApi.abUpiList().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body()!=null){
                    try {
                        MCrypt mcrypt = new MCrypt();
                        String _response = new String(mcrypt.decrypt(response.body())).trim();
                        abUpiListApiResponse(_response);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                viewDialoque.hideDialog();
                Validations.networkError(getActivity());
            }
        });
    }

    /**
     * Reads the payee fields only when "Code" is 200. Any other code leaves upiName, upiMCode,
     * upiNote and upiId as they were. The label shows the bank name, for example "UPI ID (X)" for
     * a bank named X.
     */
    private void abUpiListApiResponse(String res){
        try {
            JSONObject rootObject = new JSONObject(res);
            int Code = rootObject.getInt("Code");

            if (Code == 200){
                JSONObject jsonObject = rootObject.getJSONObject("data");
                upiName = jsonObject.getString("name");
                upiMCode = jsonObject.getString("mcode");
                upiNote = jsonObject.getString("note");
                upiId = jsonObject.getString("upi_id");

                tvUpiId.setText(String.format("UPI ID (%s)", jsonObject.getString("bankname")));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the status enum's name (for example "SUCCESS"), the reference id, the transaction id
     * and the app's response code to ourUpiCallback, which reports them to the server.
     */
    @Override
    public void onTransactionCompleted(@NonNull TransactionDetails transactionDetails) {
        final TransactionStatus status = transactionDetails.getTransactionStatus();

        ourUpiCallback(status.name(),transactionDetails.getTransactionRefId(),transactionDetails.getTransactionId(),transactionDetails.getResponseCode());
    }

    /**
     * A cancelled payment is reported through a separate endpoint that carries none of the
     * transaction's details.
     */
    @Override
    public void onTransactionCancelled() {
        ourUpiCancelCallback();
    }

    /**
     * Reports the UPI app's outcome to the server, with the amount read from the field at callback
     * time and "INR" as the currency. After the server replies, it shows a status message whose Ok
     * button returns to ActivityDashboard.
     */
    private void ourUpiCallback(String _status,String refId,String txnId,String response){
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.ourUpiCallback(
                    MCrypt.bytesToHex(mcrypt.encrypt(_status)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(getAmount())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(refId)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(txnId)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt("INR")).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(response)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim()
                    )
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            viewDialoque.hideDialog();
                            if (response.isSuccessful() && response.body()!=null) {
                                try {
                                    JSONObject rootObject = new JSONObject(new String(mcrypt.decrypt(response.body())).trim());
                                    String macAddress = rootObject.optString("macid","");
                                    if (!macAddress.equalsIgnoreCase(Validations.getMacAddress(getActivity()))){
                                        EventBus.getDefault().post(new CheckSessionLogoutEvent());
                                    }

                                    String message = "Transaction status";

                                    // The message is chosen by comparing status names: SUCCESS,
                                    // FAILURE and SUBMITTED each have their own text, "Cancel" has
                                    // its own, and any other value keeps "Transaction status".
                                    if (_status.equals(TransactionStatus.SUCCESS.name())){
                                        message = "Your transaction is successful";
                                    }else if (_status.equals(TransactionStatus.FAILURE.name())){
                                        message = "Your transaction is failed";
                                    }else if (_status.equals(TransactionStatus.SUBMITTED.name())){
                                        message = "Your transaction is pending";
                                    }else if (_status.equals("Cancel")){
                                        message = "Your transaction is cancelled";
                                    }

                                    new MaterialAlertDialogBuilder(getActivity())
                                            .setCancelable(false)
                                            .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                            .setTitle("Deposit")
                                            .setMessage(message)
                                            .setPositiveButton("Ok",(dialogInterface, i) -> {
                                                Intent intent = new Intent(getActivity(), ActivityDashboard.class);
                                                // CLEAR_TOP together with NEW_TASK brings
                                                // ActivityDashboard to the front and clears the
                                                // activities above it, this screen included, if it
                                                // is already in the task.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            })
                                            .create()
                                            .show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(getActivity());
                        }
                    });
        }catch (Exception e){
            viewDialoque.hideDialog();
        }
    }

    /**
     * Sends only the encrypted literal "Ok". The body is not decrypted, and any successful HTTP
     * status shows the cancelled message.
     */
    private void ourUpiCancelCallback(){
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.ourUpiCancelCallback(
                    MCrypt.bytesToHex(mcrypt.encrypt("Ok")).trim()
                    )
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            viewDialoque.hideDialog();
                            if (response.isSuccessful()) {

                                new MaterialAlertDialogBuilder(getActivity())
                                        .setCancelable(false)
                                        .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                        .setTitle("Deposit")
                                        .setMessage("Your transaction is cancelled")
                                        .setPositiveButton("Ok",(dialogInterface, i) -> {
                                            Intent intent = new Intent(getActivity(), ActivityDashboard.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        })
                                        .create()
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(getActivity());
                        }
                    });
        }catch (Exception e){
            viewDialoque.hideDialog();
        }
    }
}

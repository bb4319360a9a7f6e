/*
 * Runs the wallet withdrawal screen. It prefills bank details, wires the buttons and starts
 * several requests whose callbacks set the screen's shared state: withdrawalBlock, kycPending,
 * panVerified, upiVerified, state, the wallet balance and the min, max and PAN amounts. A withdraw
 * tap runs a fixed chain: location permission, getLocation, isValidate,
 * blockAccountAdharNumberApi, then saveKycDocumentApi, verifyUpiApi or checkMacAddressApi, and
 * from checkMacAddressApi on to withdraw, which checks the flags and the amount before sending the
 * payout request. Most requests pass their arguments through MCrypt and decrypt the reply before
 * parsing it as JSON. Tries for KYC, PAN and UPI are counted in shared preferences: three tries
 * lock the control, and the lock lifts after 15 minutes.
 */
package com.pritador.project.ls;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Hosts the withdrawal form and acts as its own LocationListener, so getLocation can pass this to
 * requestLocationUpdates and onDestroy can remove it again. Every request shows the shared
 * viewDialoque before it starts and hides it in its callbacks or its catch block.
 */
public class WithdrawalFragment extends Fragment implements LocationListener {

    /**
     * Holds the dialog shown on the first touch of the UPI field, so that the OK button inside its
     * custom layout can dismiss it. The field is only assigned when builder.show() returns, and
     * the button can only be tapped after that.
     */
    AlertDialog alertDialog;

    /**
     * The four bank fields are filled from saved preferences or from viewBankDetails. Once a field
     * holds a known value it is disabled, so the withdraw and KYC requests send exactly what was
     * saved on the server.
     */
    TextInputEditText amount_edt_text, edt_account_holder_name, edt_account_number, edt_ifsc_code, edt_bank_name;

    RadioButton radio_camera, radio_gallery;

    private Button bCancel;

    private String TAG = "WithdrawalFragment";
    private String geocity,geostate,geocountry,geopincode;
    private Button bWithdraw;

    /**
     * Request codes for the camera and gallery pickers. onActivityResult tells the results apart
     * by pairing each code with the result code. The KYC pair is launched by the two radio buttons
     * in onCreateView.
     */
    private final int REQUEST_KYC_CAPTURE = 1001,
                      REQUEST_KYC_GALLERY = 1002,
                      REQUEST_PAN_CAPTURE = 1003,
                      REQUEST_PAN_GALLERY = 1004;

    // Editext / Textview
    TextView wallets_with, tvKyc, tvPAN, tvContactSupportPAN, tvContactSupportKYC;

    /**
     * getLocation reads the visibility of this notice. While it is visible, a withdraw tap stops
     * with a toast and the chain goes no further. It becomes visible once three UPI verify
     * attempts have failed.
     */
    TextView tvUpiVerifySupport;

    ArrayAdapter<String> arrayAdapter1;


    /**
     * A spinner dialog set up in onCreateView. writeWithdraw dismisses it on both of its branches.
     */
    private ProgressDialog progress;

    /**
     * Every network call in this class goes through this interface, which onCreateView creates
     * from SSLPinning.getRetrofit().
     */
    private RetroApi retroApi;
    /**
     * The CoordinatorLayout root. snack anchors its Snackbar here, and showPopup centres its popup
     * on it.
     */
    private CoordinatorLayout parentLO;

    /**
     * Request code for the fine-location permission. onRequestPermissionsResult only acts when
     * this code comes back.
     */
    public static final int LOCATION_PERMISSIONS_REQUEST = 1221;

    /**
     * Set when the capture intent starts. The capture result is then read from this Uri, because
     * the camera writes the image to the EXTRA_OUTPUT location it was given and not into the
     * result Intent.
     */
    private Uri imageCaptureUri, imageCapturePanUri;

    /**
     * Loading indicator shared by all requests. Because several requests started from onCreateView
     * run at the same time, the first one to answer hides it while the others may still be
     * pending.
     */
    private ViewDialoque viewDialoque;
    /**
     * Request code for the location-settings resolution started in enableGPS. A RESULT_OK for it
     * makes onActivityResult retry getLocation.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10001;
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    /**
     * One minute, as 1000 ms × 60 = 60,000 ms. It is passed with the 10-metre distance below as
     * the minimum time and distance between updates to requestLocationUpdates.
     */
    private final static long MIN_TIME_BW_UPDATES = 1000 * 60;
    private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    public static WithdrawalFragment newInstance() {
        return new WithdrawalFragment();
    }

    /**
     * The last known fix from getLocation. The field keeps its value across taps, and the GPS
     * branch only runs while it is null, so a network fix from an earlier tap stops GPS from being
     * asked again.
     */
    private Location location;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Both start at 0.0 and only change when getLastKnownLocation returns a fix. Without a fix,
     * the geocoder is called with 0.0, 0.0.
     */
    private double latitude, longitude;
    /**
     * Filled by checkState from the "state" key of its reply. withdraw encrypts it as the last
     * argument of the payout request.
     */
    private String state;
    /**
     * Set by adharSendOtpApiResponse when the OTP request returns Code 200. saveKycDocumentApi
     * sends it together with the OTP the user typed. Until an OTP request succeeds it stays null.
     */
    private String clientid;

    LinearLayout llKYC,llPAN,llPANNumber,llBankDetails, llUpiVerifySupport, llWithdrawCancel, llEnterAmount;

    private Button btnVerifyPAN, btnVerifyKyc, btnVerifyUpiId;
    /**
     * True when checkKyc reads kyc "0". withdraw refuses while it is set, and
     * blockAccountAdharNumberApiResponse then routes to saveKycDocumentApi. It is cleared by
     * checkKyc or by a KYC save with status 1.
     */
    private boolean kycPending;
    /**
     * Set by checkPan or by savePancards status 1. withdraw only needs it when the amount is above
     * panAmount.
     */
    private boolean panVerified;
    /**
     * Set from a non-empty blockmsg in changeDecimalApi. withdraw checks it first and stops with a
     * toast while it is true.
     */
    private boolean withdrawalBlock;
    TextInputEditText txtPANNumber;
    LinearLayout llBankDetailsAadhaar;
    TextInputEditText txtAadhaarNumber, txtAadhaarVerifyOtp;
    private Button btnVerifyAadhaar;
    LinearLayout llUpi, llKycVerifyUpiNewUser;
    TextInputEditText txtUpiId;
    /**
     * Set by viewBankDetails when the server returns a UPI id, or by verifyUpiApiResponse on
     * status "200". withdraw refuses while it is false, and isValidate skips the UPI text check
     * once it is true.
     */
    private boolean upiVerified;
    /**
     * onCreateView fills this list with five labels, and the first one, "SELECT UPI", serves as
     * the placeholder entry.
     */
    List<String> upiAppList = new ArrayList<>();
    /**
     * Guard against sending a second payout request. withdraw only sends while the value is "no".
     * It sets "yes" just before sending, and the response, the failure or the catch sets it back
     * to "no".
     */
    String call = "no";
    String upi_mode = "";
    String upi_view_mode = "";
    String upi_view_number = "";
    String upi_view_id = "";
    LinearLayout layout_view_account_bank;
    /**
     * Encrypted and sent as the fourth argument of the payout request, after the IFSC code and
     * before the amount.
     */
    String bank_type = "";
    /**
     * Makes the UPI notice dialog appear only on the first touch of the UPI field, once per
     * fragment instance.
     */
    private boolean showUpiVerifyToast = true;

    /**
     * Default limits used until withdrawalLimitApiResponse replaces them. With these defaults, 500
     * fails the range check, 5,000 goes through, and 20,000 passes the range check but needs a
     * verified PAN because it is above 10,000.
     */
    private int minAmount = 1000, maxAmount = 50000, panAmount = 10000;

    public WithdrawalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Inflates the form and binds its views. It locks the bank fields that already have saved
     * values, creates retroApi and the spinner, and attaches the listeners. It then starts
     * changeDecimalApi, checkKyc, checkState, checkPan and withdrawalLimitApi, whose answers can
     * arrive in any order and fill the shared flags and limits. retroApi has to be created before
     * any of those calls, because each of them uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.activity_withdraw, container, false);
        v.findViewById(R.id.app_bar_payment).setVisibility(View.GONE);

        viewDialoque = new ViewDialoque(getActivity());
        llBankDetails = v.findViewById(R.id.llBankDetails);
        bWithdraw = v.findViewById(R.id.bWithdraw);
        btnVerifyUpiId = v.findViewById(R.id.btnVerifyUpiId);
        btnVerifyKyc = v.findViewById(R.id.btnVerifyKyc);
        bCancel = v.findViewById(R.id.bCancel);
        btnVerifyPAN = v.findViewById(R.id.btnVerifyPAN);
        btnVerifyAadhaar = v.findViewById(R.id.btnVerifyAadhaar);
        llKYC = v.findViewById(R.id.llKYC);
        llPAN = v.findViewById(R.id.llPAN);
        llPANNumber = v.findViewById(R.id.llPANNumber);
        llUpiVerifySupport = v.findViewById(R.id.llUpiVerifySupport);
        llWithdrawCancel = v.findViewById(R.id.llWithdrawCancel);
        llEnterAmount = v.findViewById(R.id.llEnterAmount);
        llBankDetailsAadhaar = v.findViewById(R.id.llBankDetailsAadhaar);
        llUpi = v.findViewById(R.id.llUpi);
        llKycVerifyUpiNewUser = v.findViewById(R.id.llKycVerifyUpiNewUser);
        layout_view_account_bank = v.findViewById(R.id.layout_view_account_bank);
        edt_account_holder_name = v.findViewById(R.id.edt_account_holder_name);
        edt_account_number = v.findViewById(R.id.edt_account_number);
        edt_ifsc_code = v.findViewById(R.id.edt_ifsc_code);
        edt_bank_name = v.findViewById(R.id.edt_bank_name);
        // Each saved bank value is handled on its own. A non-empty value fills its field and
        // disables it, and an empty one leaves the field editable. For example, a saved IFSC code
        // with no saved bank name locks only the IFSC field.
        SharedPreferences sharedPreferences = Validations.getSharedPreferences(getActivity());
        String account_holder_name = sharedPreferences.getString("sp_account_holder_name", "");
        String account_number = sharedPreferences.getString("sp_account_number", "");
        String ifsc_code = sharedPreferences.getString("sp_ifsc_code", "");
        String bank_name = sharedPreferences.getString("sp_bank_name", "");
        if (!account_holder_name.isEmpty()) {
            edt_account_holder_name.setText(account_holder_name);
            edt_account_holder_name.setEnabled(false);
        }
        if (!account_number.isEmpty()) {
            edt_account_number.setText(account_number);
            edt_account_number.setEnabled(false);
        }
        if (!ifsc_code.isEmpty()) {
            edt_ifsc_code.setText(ifsc_code);
            edt_ifsc_code.setEnabled(false);
        }
        if (!bank_name.isEmpty()) {
            edt_bank_name.setText(bank_name);
            edt_bank_name.setEnabled(false);
        }
        txtPANNumber = v.findViewById(R.id.txtPANNumber);
        txtAadhaarNumber = v.findViewById(R.id.txtAadhaarNumber);
        txtAadhaarVerifyOtp = v.findViewById(R.id.txtAadhaarVerifyOtp);
        txtUpiId = v.findViewById(R.id.txtUpiId);
        radio_camera = v.findViewById(R.id.radio_camera);
        radio_gallery = v.findViewById(R.id.radio_gallery);
        upiAppList.add("SELECT UPI");
        upiAppList.add("GOOGLE PAY");
        upiAppList.add("PHONE PAY");
        upiAppList.add("PAYTM");
        upiAppList.add("BHIM");

        parentLO = v.findViewById(R.id.co_ordinator_with);
        sharedPreferences.getString("sp_emp_id", null);

        amount_edt_text = v.findViewById(R.id.edit_amount_edt_withdraw);
        wallets_with = v.findViewById(R.id.wallet_text_v_withdraw);

        tvKyc = v.findViewById(R.id.tvKyc);
        tvPAN = v.findViewById(R.id.tvPAN);
        tvContactSupportPAN = v.findViewById(R.id.tvContactSupportPAN);
        tvContactSupportKYC = v.findViewById(R.id.tvContactSupportKYC);
        tvUpiVerifySupport = v.findViewById(R.id.tvUpiVerifySupport);




        //retrofitinit
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(httpLoggingInterceptor)
                .build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        new Retrofit.Builder()
                .baseUrl("https://app.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okClient)
                .build();


        // The HTTP client and the Retrofit builder above are not used for this interface. All
        // calls in this class use the Retrofit instance returned by SSLPinning.getRetrofit().
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        // The message is a single space, so the spinner shows with no visible text.
        progress = new ProgressDialog(getActivity());
        progress.setMessage(" ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // On the first touch this shows the UPI notice in a non-cancelable dialog and clears
        // showUpiVerifyToast, so later touches skip it. The listener returns false so the touch is
        // not consumed, and the field still gets focus and the keyboard.
        txtUpiId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (showUpiVerifyToast) {
                    showUpiVerifyToast = false;
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getActivity());
                    View customLayout = getLayoutInflater().inflate(R.layout.kyc_verify_alert_dialog, null);
                    TextView textKyc = customLayout.findViewById(R.id.tvDialogText);
                    textKyc.setText(R.string.kyc_verify_upi_alert_string);
                    Button btnOk = customLayout.findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.setView(customLayout);
                    builder.create();
                    alertDialog = builder.show();
                }
                return false;
            }
        });

        txtUpiId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checking either radio button launches its picker at once. onActivityResult unchecks both
        // buttons on a cancelled result, because checking a button that is already checked would
        // not call this listener again.
        radio_camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File capturedFile = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
                    // The camera writes to Pic.jpg in the external storage root, handed to it as a
                    // content Uri of the app's FileProvider. imageCaptureUri keeps that Uri for the
                    // REQUEST_KYC_CAPTURE result.
                    Uri capturedUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", capturedFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
                    imageCaptureUri = capturedUri;
                    startActivityForResult(cameraIntent, REQUEST_KYC_CAPTURE);
                }
            }
        });
        // Asks any app that can supply JPEG content. The chosen item comes back as data.getData()
        // under REQUEST_KYC_GALLERY.
        radio_gallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/jpeg");
                    startActivityForResult(galleryIntent, REQUEST_KYC_GALLERY);
                }
            }
        });
        // The reply to this request also triggers getWallets, so the wallet balance only loads
        // after the block check has been parsed.
        changeDecimalApi();

        // Adds the upper-casing watcher. The lookup watcher added next is a second, separate
        // watcher, so both run on every change to the IFSC field.
        ifsc_code_valitator();

        edt_ifsc_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The lookup fires whenever the text is exactly 11 characters long after a change.
                // Typing the 11th character triggers it, and so does replacing one character in a
                // full code, which leaves the length at 11. automaticBankNameCall checks the
                // format before it sends anything.
                if(s.toString().length() == 11){
                    automaticBankNameCall();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshButton = v.findViewById(R.id.regen);
        captchaInput = v.findViewById(R.id.captchaInput);
        captchaImageView = v.findViewById(R.id.image);
        captchaImageView.setIsDotNeeded(true);
        // Draws a new captcha image on the shared captchaImageView whenever the refresh button is
        // tapped.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaImageView.regenerate();
            }
        });

        // A withdraw tap starts the chain. With the permission already granted it goes straight to
        // getLocation. Otherwise the permission request's answer comes back in
        // onRequestPermissionsResult, which calls getLocation once the permission is granted.
        bWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission( getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    requestPermissions(new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);

                }


            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(null);
            }
        });


        // A PAN entry is checked twice. isValidatePAN requires a non-empty field, and then the
        // trimmed text must be exactly 10 characters long. For example, a 9-character entry gives
        // the toast and savePancards is not called.
        btnVerifyPAN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidatePAN()) {
                    if (getPanNumber().length() != 10) {
                        Validations.showToast(getActivity(), "Please Enter Valid PAN Number");
                    }else {
                        savePancards();
                    }
                }

            }
        });

        btnVerifyAadhaar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressAadhaarVerify();
            }
        });

        btnVerifyUpiId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressUpiVerify();
            }
        });

        // Opens the bank account change request form as a separate activity. This fragment does
        // not wait for any result from it.
        btnVerifyKyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityBankAccountChangeRequestForm.class);
                startActivity(intent);
            }
        });

        // The KYC, state and PAN checks and the limits request all run at the same time. checkKyc
        // goes on to call viewBankDetails, so the UPI and amount controls settle only after both
        // of those replies are in.
        checkKyc();
        checkState();
        checkPan();

        withdrawalLimitApi();

        return v;
    }


    /**
     * Sends the encrypted user id and reads the decrypted JSON reply. If the reply's macid
     * differs, ignoring case, from the value of Validations.getMacAddress, CheckSessionLogoutEvent
     * is posted. The "state" value is then stored for the payout request. If "state" is missing,
     * getString throws, the catch only logs it, and state keeps its earlier value.
     */
    public void checkState() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId   = sp.getString("sp_emp_id", null);
            MCrypt mcrypt = new MCrypt();
            retroApi.checkState(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String responseData = response.body();
                            byte[] decrypt = mcrypt.decrypt(responseData);
                            JSONObject response1 = new JSONObject(new String(decrypt).trim());
                            String macid = response1.optString("macid");
                            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            state = response1.getString("state");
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Despite its name, this reads "blockmsg" from the reply. A non-empty message sets
     * withdrawalBlock and shows a non-cancelable dialog whose OK button posts WithdrawCloseEvent.
     * An empty message clears the flag. Either way getWallets follows. If the key is missing,
     * getString throws and the wallet is not loaded.
     */
    public void changeDecimalApi() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId   = sp.getString("sp_emp_id", null);
            MCrypt mcrypt = new MCrypt();
            retroApi.changeDecimal(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String responseData = response.body();
                            byte[] decrypt = mcrypt.decrypt(responseData);
                            JSONObject response1 = new JSONObject(new String(decrypt).trim());
                            String macid = response1.optString("macid");
                            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            String blockMsg = response1.getString("blockmsg");
                            if (!blockMsg.isEmpty()) {
                                withdrawalBlock = true;
                                new MaterialAlertDialogBuilder(getActivity())
                                        .setCancelable(false)
                                        .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                        .setTitle("Withdrawal Block")
                                        .setMessage(response1.getString("blockmsg"))
                                        .setPositiveButton("Ok", (dialog, which) -> {

                                            EventBus.getDefault().post(new WithdrawCloseEvent());
                                        })
                                        .create()
                                        .show();
                            } else {
                                withdrawalBlock = false;
                            }
                            getWallets(userId);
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Upper-cases the IFSC text once, at the moment it reaches four characters. call_ifsc is set
     * to "no" before setText, because setText runs the watchers again with the new text and would
     * otherwise repeat this step. setSelection then moves the cursor back to the end. For example,
     * "abcd" becomes "ABCD", and letters typed after that are not changed here.
     */
    private void ifsc_code_valitator() {
        edt_ifsc_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // upper-case the first four characters once
                if(s.length()==4){
                    if(call_ifsc.equals("yes")) {
                        String result = s.toString();
                        call_ifsc = "no";
                        edt_ifsc_code.setText(result.toUpperCase());
                        edt_ifsc_code.setSelection(result.length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * "yes" until the first upper-casing happens, then "no" for the rest of the fragment's life.
     */
    String call_ifsc = "yes";

    /**
     * Shows "0" before the lookup, so an invalid user id or a failed request leaves the balance at
     * 0. withdraw parses this text as the balance, and with "0" every positive amount fails the
     * balance check.
     */
    private void getWallets(String userid) {
        wallets_with.setText("0");

        if (Validations.isValidString(userid)) {
            try {
                initCallWallet(userid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a full-width popup centred on parentLO with a fixed title. The message passed in is
     * only used after OK is tapped, when it goes to initClears.
     */
    private void showPopup(String getError) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.my_dialoguewith, null);
        Button btnOk = popupView.findViewById(R.id.buttonOk);
        TextView textView = popupView.findViewById(R.id.success_text_dialogue);
        textView.setText("WithDraw Request");
        popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );
        popupWindow.showAtLocation(parentLO, Gravity.CENTER, 0, 0);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                initClears(getError);
            }
        });

    }

    /**
     * Sets the amount to a single space and shows the message. After 300 ms it opens WalletsReport
     * and finishes the host activity.
     */
    private void initClears(String error) {
        amount_edt_text.setText(" ");
        Validations.showToast(getActivity(), error);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), WalletsReport.class);
                startActivity(intent);
                getActivity().finish();

            }
        }, 300);
    }

    PopupWindow popupWindow;

    public void back(View v) {
        getActivity().finish();
    }

    public void cancel(View v) {
        reset();
    }

    private void reset() {

        amount_edt_text.setText("");

    }

    /**
     * Fetches the balance for the encrypted user id and hands the decrypted JSON text to wallet.
     */
    private void initCallWallet(String userId) {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.getWallet(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        String responseData = response.body();
                        try {
                            byte[] decrypt = mcrypt.decrypt(responseData);
                            wallet(new String(decrypt).trim());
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Code is read with optString, so a numeric 200 and the string "200" both match. Only Code 200
     * passes "data" on to sendToWallet. Any other code leaves the display at the "0" that
     * getWallets set.
     */
    private void wallet(String response) {

        try {
            JSONObject responses = new JSONObject(response);
            String macid = responses.optString("macid");
                if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                    EventBus.getDefault().post(new CheckSessionLogoutEvent());
                }
            String code = responses.optString("Code");
            if (code.equals("200")) {

                String data = responses.optString("data");
                sendToWallet(data);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the balance under sp_wallet and shows it in wallets_with, which is where withdraw
     * reads it from. An empty or invalid value shows a toast instead and leaves the display at
     * "0".
     */
    private void sendToWallet(String data) {
        if (Validations.isValidString(data)) {
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sp_wallet", data);
            editor.apply();
            editor.commit();
            wallets_with.setText(data);
        } else {
            Validations.showToast(getActivity(), "Wallet Balance not Found!");
        }
    }
    /**
     * Runs last in the chain. The checks come in a fixed order: block flag, pending KYC,
     * unverified UPI, then a non-empty amount, amount not above the balance, amount within the
     * min–max range, and the PAN rule. The payout request goes out only if the bank fields are
     * filled and no other request is in flight. For example, with a balance of 15,000 and the
     * default limits, 12,000 opens the PAN section when the PAN is unverified, and 5,000 goes on
     * to the bank-field checks.
     */
    public void withdraw() {
        if (withdrawalBlock) {
            Validations.showToast(getActivity(), "Withdrawal Block");
        }else if (kycPending) {
            Validations.showToast(getActivity(), "Please verify KYC");
        } else if (!upiVerified) {
            Validations.showToast(getActivity(), "Please verify UPI");
        } else {
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId   = sp.getString("sp_emp_id", null);
            // The balance is taken from the displayed text, which sendToWallet or getWallets set.
            // Text that is not numeric makes parseFloat throw, and that exception ends in the
            // catch of checkMacAddressApi's callback.
            float wallet_af_ded = Float.parseFloat(wallets_with.getText().toString());
            String amount_txt = amount_edt_text.getText().toString().trim();
            if (Validations.isValidString(amount_txt)) {
                // The amount must be a whole number. Input like "1500.5" makes parseInt throw, and
                // the exception is only logged further up the chain.
                int amount_l = Integer.parseInt(amount_txt);
                if (amount_l <= wallet_af_ded) {
                    if (amount_l >= minAmount && amount_l <= maxAmount) {
                        // Above panAmount without a verified PAN, the request is not sent. The PAN
                        // section opens with its prompt marked in red, and the PAN try counter is
                        // checked for an expired or active lockout.
                        if (amount_l > panAmount && !panVerified) {
                            llPAN.setVisibility(View.VISIBLE);
                            SpannableString ss = new SpannableString("PAN (Enter Your PAN Number)");
                            // Worked on the fixed text: "(" is at index 4 and ")" is at index 26
                            // of the 27 characters. The span runs from 4 to 27, so the whole
                            // bracketed prompt turns red and "PAN " keeps its normal colour.
                            int endIndex = "PAN (Enter Your PAN Number)".indexOf(")", 4);
                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 4, endIndex + 1, 0);
                            tvPAN.setText(ss);
                            Validations.showToast(getActivity(), "Pan Card Is Mandatory For Withdrawal More Than Rs." + panAmount);
                            long time = sp.getLong("sp_pan_upload_count_reset_timestamp", 0);
                            boolean flag = sp.getBoolean("sp_pan_upload_count_reset_flag", false);
                            if (flag) {
                                // The lockout lasts 15 × 60 × 1000 = 900,000 ms, counted from the
                                // timestamp savePancards stored. When it has run out, the flag is
                                // cleared and the counter set to 0, so the check below no longer
                                // hides the PAN entry.
                                if (System.currentTimeMillis() > time + (15*60*1000)) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean("sp_pan_upload_count_reset_flag", false);
                                    editor.putInt("sp_pan_upload_count", 0);
                                    editor.commit();
                                }
                            }
                            int panCount = sp.getInt("sp_pan_upload_count", 0);
                            // Three or more attempts without success hide the PAN number entry and
                            // show the contact-support notice in its place.
                            if (panCount>=3 && !panVerified) {
                                llPANNumber.setVisibility(View.GONE);
                                tvContactSupportPAN.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The PAN section is hidden only when the amount is at or below
                            // panAmount. A verified PAN with a larger amount leaves the section as
                            // it was and goes on to the request.
                            if (amount_l <= panAmount) {
                                llPAN.setVisibility(View.GONE);
                            }
                            if (Validations.isValidString("Withdraw")) {
                                try {

                                    if (call=="no") {



                                        String account_holder_name = edt_account_holder_name.getText().toString().trim();
                                        String account_number = getAccountNumber();
                                        String ifsc_code = edt_ifsc_code.getText().toString();
                                        String bank_name = edt_bank_name.getText().toString();

                                        // The four bank fields are checked in order, and only the
                                        // first empty one gets a toast. The holder name is trimmed
                                        // here, while the IFSC code and the bank name are checked
                                        // as typed.
                                        if (account_holder_name.equals("")) {
                                            Validations.showToast(getActivity(), "Enter Account Holder Name");
                                        } else if (account_number.equals("")) {
                                            Validations.showToast(getActivity(), "Enter Account Number");
                                        } else if (ifsc_code.equals("")) {
                                            Validations.showToast(getActivity(), "Enter IFSC CODE");
                                        } else if (bank_name.equals("")) {
                                            Validations.showToast(getActivity(), "Enter Bank name");
                                        } else {

                                            // call is set to "yes" before the request goes out, so
                                            // further taps skip the send until its answer or its
                                            // failure sets it back to "no".
                                            call = "yes";
                                            try {
                                                viewDialoque.showDialog();
                                                MCrypt mcrypt = new MCrypt();
                                                // Seven encrypted values are sent in this order:
                                                // holder name, account number, IFSC code, bank_type,
                                                // amount, user id and state. The amount is the
                                                // parsed integer turned back into text, so "05000"
                                                // is sent as "5000".
                                                retroApi.sendWithdrawYar(MCrypt.bytesToHex(mcrypt.encrypt(account_holder_name)).trim(),
                                                        MCrypt.bytesToHex(mcrypt.encrypt(account_number)).trim(),
                                                        MCrypt.bytesToHex(mcrypt.encrypt(ifsc_code)).trim(),
                                                        MCrypt.bytesToHex(mcrypt.encrypt(bank_type)).trim(),
                                                        MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(amount_l))).trim(),
                                                        MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim(),MCrypt.bytesToHex(mcrypt.encrypt(state)).trim()).enqueue(new Callback<String>() {
                                                            @Override
                                                            public void onResponse(Call<String> call, Response<String> response) {
                                                                viewDialoque.hideDialog();
                                                                // The field is named through WithdrawalFragment.this
                                                                // because the callback's parameter call hides it
                                                                // inside this method.
                                                                WithdrawalFragment.this.call = "no";
                                                                if (response.isSuccessful() && response.body() != null) {
                                                                    try {
                                                                        String responseData = response.body();
                                                                        byte[] decrypt = mcrypt.decrypt(responseData);
                                                                        JSONObject response1 =new JSONObject(new String(decrypt).trim());

                                                                        // Code 200 and 203 both end on the dashboard, 203
                                                                        // after showing the server's timing message. Any
                                                                        // other code finishes the host activity. A body
                                                                        // without an integer Code throws and is only logged.
                                                                        if(response1.getInt("Code")==200)
                                                                        {
                                                                            new MaterialAlertDialogBuilder(getActivity())
                                                                                    .setCancelable(false)
                                                                                    .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                                                                    .setTitle("Payment Result "+amount_l+" INR")
                                                                                    .setMessage("Payment processing...")
                                                                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                                            Intent intent = new Intent(getActivity(), ActivityDashboard.class);
                                                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                            startActivity(intent);
                                                                                        }
                                                                                    }).create().show();
                                                                        }else if(response1.getInt("Code")==203)
                                                                        {
                                                                            new MaterialAlertDialogBuilder(getActivity())
                                                                                    .setCancelable(false)
                                                                                    .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                                                                    .setTitle("Withdrawal Timing")
                                                                                    .setMessage(response1.getString("message"))
                                                                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                                            Intent intent = new Intent(getActivity(), ActivityDashboard.class);
                                                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                            startActivity(intent);
                                                                                        }
                                                                                    }).create().show();
                                                                        }else {
                                                                            Validations.showToast(getActivity(), "Deposit faild. error code 1");
                                                                            getActivity().finish();
                                                                        }

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Call<String> call, Throwable t) {
                                                                viewDialoque.hideDialog();
                                                                WithdrawalFragment.this.call = "no";
                                                                Validations.networkError(getActivity());
                                                            }
                                                        });
                                            } catch (Exception e) {
                                                viewDialoque.hideDialog();
                                                call = "no";
                                            }



                                        }

                                    }

                                } catch (Exception e) {
                                    viewDialoque.hideDialog();
                                }
                            } else {
                                snack("DESCRIPTION NOT FOUND!");
                            }

                        }
                    } else {
                        snack("Minimum " + minAmount + " - Maximum  " + maxAmount + " Per Withdrawal");
                    }
                } else {
                    snack("AMOUNT SHOULD BE LESS OR EQUAL TO WALLET BALANCE FOR WITHDRAW!");
                }
            } else {
                snack("AMOUNT SHOULD NOT BE 0 FOR WITHDRAW!");
            }
        }
    }

    /**
     * Fetches the saved payout account. Its reply is parsed as plain JSON, and only the fields
     * inside "data" are decrypted. Code 200 fills and locks the bank fields. A valid UPI id marks
     * UPI as verified and shows the amount and withdraw controls, but only when KYC is not
     * pending. This method then checks the UPI try counter, clears it once the lock time has
     * passed, and keeps the lock while three failed attempts stand.
     */
    private void viewBankDetails(String userId) {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.yaarpaypayoutAccountGet(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null) {
                                JSONObject responseData = new JSONObject(response.body());
                                String macid = responseData.optString("macid");
                                if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                    EventBus.getDefault().post(new CheckSessionLogoutEvent());
                                }
                                // upiId stays null unless Code is 200. In that case the lockout
                                // branch below puts null into the field, which shows it empty.
                                String upiId = null;
                                if (responseData.getInt("Code") == 200) {
                                    JSONObject data = responseData.getJSONObject("data");
                                    edt_account_holder_name.setText(new String(mcrypt.decrypt(data.getString("account_holder_name"))).trim());
                                    edt_account_number.setText(new String(mcrypt.decrypt(data.getString("account_number"))).trim());
                                    edt_ifsc_code.setText(new String(mcrypt.decrypt(data.getString("ifsc_code"))).trim());
                                    edt_bank_name.setText(new String(mcrypt.decrypt(data.optString("bank_name"))).trim());
                                    edt_account_holder_name.setEnabled(false);
                                    edt_account_number.setEnabled(false);
                                    edt_ifsc_code.setEnabled(false);
                                    edt_bank_name.setEnabled(false);
                                    upiId = new String(mcrypt.decrypt(data.optString("upiid"))).trim();
                                    if (Validations.isValidString(upiId)) {
                                        upiVerified = true;
                                        txtUpiId.setText(upiId);
                                        txtUpiId.setEnabled(false);
                                        // While KYC is pending, the UPI result is only stored in
                                        // the flags and the controls are left as checkKyc set
                                        // them, because the KYC layout takes their place.
                                        if (!kycPending) {
                                            btnVerifyUpiId.setVisibility(View.GONE);
                                            llUpiVerifySupport.setVisibility(View.GONE);
                                            llWithdrawCancel.setVisibility(View.VISIBLE);
                                            llEnterAmount.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        upiVerified = false;
                                        if (!kycPending) {
                                            btnVerifyUpiId.setVisibility(View.VISIBLE);
                                            llUpiVerifySupport.setVisibility(View.VISIBLE);
                                            llWithdrawCancel.setVisibility(View.GONE);
                                            llEnterAmount.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                long time = sp.getLong("sp_upi_verify_count_reset_timestamp", 0);
                                boolean flag = sp.getBoolean("sp_upi_verify_count_reset_flag", false);
                                if (flag) {
                                    // Same 15-minute window as the PAN lock, here timed from the
                                    // stamp written by verifyUpiApiResponse. Resetting here,
                                    // before the count is read, lets an expired lock lift as soon
                                    // as the screen opens.
                                    if (System.currentTimeMillis() > time + (15*60*1000)) {
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putBoolean("sp_upi_verify_count_reset_flag", false);
                                        editor.putInt("sp_upi_verify_count", 0);
                                        editor.commit();
                                    }
                                }
                                int upiCount = sp.getInt("sp_upi_verify_count", 0);
                                if (upiCount>=3 && !upiVerified) {
                                    txtUpiId.setText(upiId);
                                    txtUpiId.setEnabled(false);
                                    if (!kycPending) {
                                        btnVerifyUpiId.setVisibility(View.GONE);
                                        llUpiVerifySupport.setVisibility(View.GONE);
                                        llWithdrawCancel.setVisibility(View.GONE);
                                        llEnterAmount.setVisibility(View.GONE);
                                        tvUpiVerifySupport.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }


    /**
     * Stores the bank details that the KYC step has just accepted. Its reply is only checked for
     * macid, and checkMacAddressApi follows in every case, so a successful KYC save goes straight
     * on to the device check and the withdrawal.
     */
    private void savebankaccountdata(String userId, String holder_name, String account_num, String ifsc_code, String bank_name) {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.addBankDetails(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(holder_name)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(account_num)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(ifsc_code)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(bank_name)).trim()
            ).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String responseData = response.body();
                            byte[] decrypt = mcrypt.decrypt(responseData);
                            JSONObject response1 = new JSONObject(new String(decrypt).trim());
                            String macid = response1.optString("macid");
                            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            checkMacAddressApi();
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Handles a payout reply given as JSON text. Code "200" shows the success popup, whose OK
     * leads to WalletsReport, and also toasts the message. Any other code resets the in-flight
     * guard so the user can try again. Both branches dismiss the spinner.
     */
    private void writeWithdraw(String response) {
        try {
            JSONObject responseData = new JSONObject(response);
            String code = responseData.optString("Code");
            if (code.equals("200")) {
                String success_w_m = responseData.optString("message");
                showPopup(success_w_m);

                String get_msg = responseData.optString("message");
                Toast.makeText(getActivity(), get_msg + "", Toast.LENGTH_SHORT).show();


                progress.dismiss();

            } else {
                String get_msg = responseData.optString("message");
                call = "no";
                progress.dismiss();
                Toast.makeText(getActivity(), get_msg + "", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the Snackbar to the top of parentLO. The cast works because a Snackbar made on a
     * CoordinatorLayout gets CoordinatorLayout.LayoutParams. The background is semi-transparent
     * black, set as an ARGB hex colour.
     */
    private void snack(String msg) {
        Snackbar snackbar = Snackbar.make(parentLO, msg, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackView.setLayoutParams(params);

        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
        snackView.setBackgroundColor(Color.parseColor("#aa000000"));
        snackView.bringToFront();
        snackView.animate();
        snackbar.show();
    }

    public void update(View v) {
        initComponent();
    }


    private void initComponent() {

    }



    /**
     * Every check runs, without stopping at the first failure, so each invalid field shows its own
     * error at once. The Aadhaar number and OTP are required only while KYC is pending. The UPI
     * text is required only until UPI is verified. If the UPI text is missing, the result is false
     * even when all the other checks passed.
     */
    boolean isValidate() {
        boolean valid = true;


        if (!Validations.hasTextLayout(edt_account_holder_name, "Please enter bank holder name")) {
            valid = false;
        }
        if (!Validations.isBankAc(edt_account_number, true, "Please enter valid bank account number")) {
            valid = false;
        }
        if (!Validations.isIFSC(edt_ifsc_code, true, "Please enter valid IFSC code")) {
            valid = false;
        }
        if (!Validations.hasTextLayout(edt_bank_name, "Please enter bank name")) {
            valid = false;
        }
        if (kycPending) {
            if (!Validations.hasTextLayout(txtAadhaarNumber, "Enter Aadhaar Number")) {
                valid = false;
            }
            if (!Validations.hasTextLayout(txtAadhaarVerifyOtp, "Aadhaar Verify Otp")) {
                valid = false;
            }
        }
        if (upiVerified) {
            return valid;
        } else if (Validations.hasTextLayout(txtUpiId, "Please enter Upi Id")) {
            return valid;
        }
        return false;
    }

    /**
     * Only checks that the PAN field is not empty. The 10-character rule is applied by the button
     * listener.
     */
    boolean isValidatePAN() {
        if (!Validations.hasTextLayout(txtPANNumber, "Enter PAN Number")) {
            return false;
        }
        return true;
    }

    /**
     * Runs the IFSC format check first, which shows its error and returns without a request if the
     * code is invalid. The reply's "data" array is walked in order, and each non-empty bankname
     * overwrites the field, so the last non-empty entry wins. The bank-name check is run again so
     * the field's error follows the new text.
     */
    private void automaticBankNameCall() {
        try {
            if (!Validations.isIFSC(edt_ifsc_code, true, "Please enter valid IFSC code")) {
                return;
            }
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            String ifsc_code = edt_ifsc_code.getText().toString().trim();
            retroApi.automaticBankName(MCrypt.bytesToHex(mcrypt.encrypt(ifsc_code)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String responseData = response.body();
                            byte[] decrypt = mcrypt.decrypt(responseData);
                            JSONObject response1 = new JSONObject(new String(decrypt).trim());
                            JSONArray banks = response1.getJSONArray("data");
                            for (int i = 0; i < banks.length(); i++) {
                                JSONObject bank = banks.getJSONObject(i);
                                String bankString = bank.getString("bankname");
                                if (!bankString.equals("")) {
                                    edt_bank_name.setText(bankString);
                                    Validations.hasTextLayout(edt_bank_name, "Please enter bank name");
                                }
                            }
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Reads the KYC status. kyc "0" marks it pending, hides the Aadhaar and UPI sections and shows
     * the new-user notice. Any other value shows those sections instead. The KYC try counter is
     * then cleared after its 15-minute window, or keeps the lock at three attempts while KYC is
     * pending. viewBankDetails is called only after kycPending is set, because it reads the flag
     * to decide which controls to show.
     */
    private void checkKyc() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId = sp.getString("sp_emp_id", null);
            MCrypt mcrypt = new MCrypt();
            retroApi.checkKyc(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String responseData = response.body();
                            byte[] decrypt = mcrypt.decrypt(responseData);
                            JSONObject response1 = new JSONObject(new String(decrypt).trim());
                            String macid = response1.optString("macid");
                            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            if (response1.getString("kyc").equals("0")) {
                                kycPending = true;
                                llBankDetailsAadhaar.setVisibility(View.GONE);
                                llUpi.setVisibility(View.GONE);
                                llKycVerifyUpiNewUser.setVisibility(View.VISIBLE);
                            } else {
                                kycPending = false;
                                llKYC.setVisibility(View.GONE);
                                llBankDetailsAadhaar.setVisibility(View.VISIBLE);
                                llUpi.setVisibility(View.VISIBLE);
                                llKycVerifyUpiNewUser.setVisibility(View.GONE);
                            }

                            long time = sp.getLong("sp_kyc_upload_count_reset_timestamp", 0);
                            boolean flag = sp.getBoolean("sp_kyc_upload_count_reset_flag", false);
                            if (flag) {
                                if (System.currentTimeMillis() > time + (15*60*1000)) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean("sp_kyc_upload_count_reset_flag", false);
                                    editor.putInt("sp_kyc_upload_count", 0);
                                    editor.commit();
                                }
                            }

                            int kycCount = sp.getInt("sp_kyc_upload_count", 0);
                            // The lock swaps the KYC section for the contact-support notice and
                            // brings back the Aadhaar section. getLocation stops a withdraw tap
                            // for as long as that notice is visible.
                            if (kycCount>=3 && kycPending) {
                                llKYC.setVisibility(View.GONE);
                                tvContactSupportKYC.setVisibility(View.VISIBLE);
                                llKycVerifyUpiNewUser.setVisibility(View.GONE);
                                llBankDetailsAadhaar.setVisibility(View.VISIBLE);
                            }

                            viewBankDetails(userId);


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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }

    }

    /**
     * Sorts each picker result by pairing its request code with the result code. A cancelled KYC
     * pick unchecks both radio buttons so that either can start a picker again. A
     * settings-resolution RESULT_OK retries getLocation 3 seconds later, which continues the
     * withdraw chain that enableGPS paused.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_KYC_CAPTURE && resultCode == Activity.RESULT_OK) {
            try (InputStream stream = getActivity().getContentResolver().openInputStream(imageCaptureUri)) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_KYC_CAPTURE && resultCode == Activity.RESULT_CANCELED) {
            radio_camera.setChecked(false);
            radio_gallery.setChecked(false);
            //user did not take a photo
        } else if (requestCode == REQUEST_KYC_GALLERY && resultCode == Activity.RESULT_OK) {
            // data.getData() is the Uri of the chosen item. On RESULT_OK the Intent is taken to be
            // present.
            try (InputStream stream = getActivity().getContentResolver().openInputStream(data.getData())) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_KYC_GALLERY && resultCode == Activity.RESULT_CANCELED) {
            radio_camera.setChecked(false);
            radio_gallery.setChecked(false);
            //user did not pick an image
        } else if (requestCode == REQUEST_PAN_CAPTURE && resultCode == Activity.RESULT_OK) {
            try (InputStream stream = getActivity().getContentResolver().openInputStream(imageCapturePanUri)) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PAN_CAPTURE && resultCode == Activity.RESULT_CANCELED) {
            // nothing to reset for a cancelled PAN capture
        } else if (requestCode == REQUEST_PAN_GALLERY && resultCode == Activity.RESULT_OK) {

            try (InputStream stream = getActivity().getContentResolver().openInputStream(data.getData())) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PAN_GALLERY && resultCode == Activity.RESULT_CANCELED) {
            // nothing to reset for a cancelled PAN gallery pick
        } else if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLocation();

                }
            }, 3000);

        }
    }
    /**
     * Reads the stream in chunks of up to 1024 bytes until read returns -1, then returns all the
     * bytes read. For example, a 2,500-byte stream read in full chunks takes three reads: 1024,
     * 1024 and 452. The stream is not closed here, so the caller stays responsible for it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Sends the user id and the trimmed PAN. Status 1 marks the PAN as verified and hides its
     * section. The server message is shown in every case. The counter goes up on every parsed
     * reply, success included. At three or more without verification, the entry is locked and the
     * time is stored, and withdraw uses that time to lift the lock 900,000 ms later.
     */
    private void savePancards() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId   = sp.getString("sp_emp_id", null);
            MCrypt mcrypt = new MCrypt();
            retroApi.savePancards(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(getPanNumber())).trim()
            ).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null) {
                                String responseData = response.body();
                                byte[] decrypt = mcrypt.decrypt(responseData);
                                JSONObject response1 = new JSONObject(new String(decrypt).trim());
                                String macid = response1.optString("macid");
                                if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                    EventBus.getDefault().post(new CheckSessionLogoutEvent());
                                }
                                if (response1.getInt("status") == 1) {
                                    panVerified = true;
                                    llPAN.setVisibility(View.GONE);
                                }
                                Validations.showToast(getActivity(), response1.getString("message"));
                                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sp.edit();
                                int count = sp.getInt("sp_pan_upload_count", 0);
                                count = count+1;
                                editor.putInt("sp_pan_upload_count", count);
                                editor.apply();
                                if (count>=3 && !panVerified) {
                                    llPANNumber.setVisibility(View.GONE);
                                    tvContactSupportPAN.setVisibility(View.VISIBLE);
                                    SharedPreferences.Editor editor1 = sp.edit();
                                    editor1.putLong("sp_pan_upload_count_reset_timestamp", System.currentTimeMillis());
                                    editor1.putBoolean("sp_pan_upload_count_reset_flag", true);
                                    editor1.apply();
                                }
                            }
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Sets panVerified from "pan": 1 sets it and 0 clears it. Any other value, or a reply that
     * fails to parse, leaves it as it was, which is false when the fragment is new.
     */
    private void checkPan() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId   = sp.getString("sp_emp_id", null);
            MCrypt mcrypt = new MCrypt();
            retroApi.checkPan(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String responseData = response.body();
                            byte[] decrypt = mcrypt.decrypt(responseData);
                            JSONObject response1 = new JSONObject(new String(decrypt).trim());
                            String macid = response1.optString("macid");
                            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            if (response1.getInt("pan") == 1) {
                                panVerified = true;
                            } else if (response1.getInt("pan") == 0) {
                                panVerified = false;
                            }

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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Sends the user id, the device MAC value, the contact number and the device id. A reply with
     * data 0 posts SessionLogoutEvent, shows a toast and calls logoutApi. data 1 calls withdraw,
     * the last step of the chain. Any other value does nothing, and the chain stops there.
     */
    private void checkMacAddressApi() {
        try {
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userid = sp.getString("sp_emp_id",null);
            String macid = Validations.getMacAddress(getActivity());
            String mobile = sp.getString("sp_emp_contact",null);
            String deviceId = Validations.getDeviceId(getActivity());
            // All four values must pass isValidString. If any fails, the method returns before
            // showing the dialog and no withdrawal is attempted. macid is read from
            // getMacAddress and mobile from sp_emp_contact, and they are sent in that order.
            if (!Validations.isValidString(userid, macid, mobile,deviceId)) {
                return;
            }
        viewDialoque.showDialog();
        MCrypt mcrypt = new MCrypt();
        retroApi.checkMacAddress(MCrypt.bytesToHex(mcrypt.encrypt(userid)).trim(),
                MCrypt.bytesToHex(mcrypt.encrypt(macid)).trim(),
                MCrypt.bytesToHex(mcrypt.encrypt(mobile)).trim(),
                MCrypt.bytesToHex(mcrypt.encrypt(deviceId)).trim()
              ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseData = response.body();
                        byte[] decrypt = mcrypt.decrypt(responseData);
                        JSONObject response1 = new JSONObject(new String(decrypt).trim());
                        if (response1.getInt("data") == 0) {
                            EventBus.getDefault().post(new SessionLogoutEvent());
                            Validations.showToast(getActivity(), "Your session is expired");
                            logoutApi();
                        } else if(response1.getInt("data") == 1){
                            withdraw();
                        }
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
    } catch (Exception e) {
        viewDialoque.hideDialog();
    }
    }

    /**
     * On a successful reply this removes only sp_emp_id from the preferences, then starts Sign_in
     * in a new task that replaces the old one. If the request fails, the stored id is left in
     * place.
     */
    private void logoutApi() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId   = sp.getString("sp_emp_id", null);
            MCrypt mCrypt = new MCrypt();
            retroApi.logout(MCrypt.bytesToHex(mCrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = sp.edit();
                            editor.remove("sp_emp_id");
                            editor.apply();
                            Intent intent = new Intent(getActivity(), Sign_in.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    private String getPanNumber() {
        return txtPANNumber.getText().toString().trim();
    }

    /**
     * Requests an Aadhaar OTP only after the number field passes its non-empty check.
     */
    public void pressAadhaarVerify() {
        if (isValidateAadhaar()) {
            adharSendOtpApi();
        }
    }

    /**
     * Sends the UPI id for verification only after the UPI field passes its non-empty check.
     */
    public void pressUpiVerify() {
        if (isValidateUpi()) {
            verifyUpiApi();
        }
    }

    boolean isValidateAadhaar() {
        if (!Validations.hasTextLayout(txtAadhaarNumber, "Enter Aadhaar Number")) {
            return false;
        }
        return true;
    }

    boolean isValidateUpi() {
        if (!Validations.hasTextLayout(txtUpiId, "Enter Upi Id")) {
            return false;
        }
        return true;
    }

    /**
     * Sends the trimmed Aadhaar number. The decrypted reply goes to adharSendOtpApiResponse, which
     * keeps the clientid that saveKycDocumentApi needs later.
     */
    private void adharSendOtpApi() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt  = new MCrypt();
            retroApi.adharSendOtp(MCrypt.bytesToHex(mcrypt.encrypt(txtAadhaarNumber.getText().toString().trim())).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            byte[] decrypt = mcrypt.decrypt(response.body());
                            String responseData = new String(decrypt).trim();
                            adharSendOtpApiResponse(responseData);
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Code 200 stores clientid for the KYC save. Any other code shows a toast and leaves any
     * earlier clientid in place.
     */
    private void adharSendOtpApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("Code")==200) {
                clientid = jsonObject.getString("clientid");
            } else {
                Validations.showToast(getActivity(), "Enter Valid Aadhaar Number");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from getLocation with the untrimmed Aadhaar text and the account number. Both are
     * trimmed here before they are encrypted.
     */
    private void blockAccountAdharNumberApi(String adhaar_no, String account_num) {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.blockAccountAdharNumber(MCrypt.bytesToHex(mcrypt.encrypt(adhaar_no.trim())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(account_num.trim())).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            byte[] decrypt = mcrypt.decrypt(response.body());
                            String response2 = new String(decrypt).trim();
                            blockAccountAdharNumberApiResponse(response2);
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Status 1 leads to blockUserdeviceApi and then to logout. Any other status picks the next
     * step in a fixed order: a pending KYC is saved first, then an unverified UPI is verified, and
     * otherwise the device check runs. For example, with KYC done and UPI verified, the chain goes
     * to checkMacAddressApi and then to withdraw.
     */
    private void blockAccountAdharNumberApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") == 1) {
                blockUserdeviceApi();
            }  else {
                if (kycPending) {
                    saveKycDocumentApi();
                } else if (!upiVerified) {
                    verifyUpiApi();
                } else {
                    checkMacAddressApi();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the encrypted user id. Its decrypted reply goes to blockUserdeviceApiResponse, which
     * logs the user out.
     */
    private void blockUserdeviceApi() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId = sp.getString("sp_emp_id",null);
            MCrypt mcrypt = new MCrypt();
            retroApi.blockUserdevice(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            byte[] decrypt = mcrypt.decrypt(response.body());
                            String response2 = new String(decrypt).trim();
                            blockUserdeviceApiResponse(response2);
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * The reply only has to parse as JSON. Any valid JSON leads to logoutApi, whatever it
     * contains, while text that fails to parse is logged and no logout takes place.
     */
    private void blockUserdeviceApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            logoutApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the bank details, the clientid from the OTP step and the OTP text. A reply with Code
     * 401 shows the message. Status 1 locks the bank fields, clears kycPending and saves the
     * account, which leads on to the withdrawal. Status 2 or 5 shows the message. If the reply has
     * no integer Code, getInt throws and the counter below is not updated.
     */
    private void saveKycDocumentApi() {
        try {
            viewDialoque.showDialog();
            String account_holder_name = edt_account_holder_name.getText().toString().trim();
            String account_number = getAccountNumber();
            String ifsc_code = edt_ifsc_code.getText().toString().trim();
            String bank_name = edt_bank_name.getText().toString().trim();

            // Text that is not an integer makes parseInt throw. The outer catch then only hides
            // the dialog, so no KYC request is sent. The OTP goes as typed, leading zeros kept.
            int otp = Integer.parseInt(txtAadhaarVerifyOtp.getText().toString().trim());
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId   = sp.getString("sp_emp_id", null);
            MCrypt mcrypt = new MCrypt();
            retroApi.saveKycDocument(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(account_holder_name)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(account_number)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(ifsc_code)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(bank_name)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(clientid)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(txtAadhaarVerifyOtp.getText().toString().trim())).trim()
            ).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null) {
                                String responseData = response.body();
                                byte[] decrypt = mcrypt.decrypt(responseData);
                                JSONObject response1 = new JSONObject(new String(decrypt).trim());
                                String macid = response1.optString("macid");
                                if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                    EventBus.getDefault().post(new CheckSessionLogoutEvent());
                                }
                                if (response1.getInt("Code") == 401) {
                                    Validations.showToast(getActivity(), response1.getString("message"));
                                } else if (response1.getInt("status") == 1) {
                                    edt_account_holder_name.setEnabled(false);
                                    edt_account_number.setEnabled(false);
                                    edt_ifsc_code.setEnabled(false);
                                    edt_bank_name.setEnabled(false);
                                    llKYC.setVisibility(View.GONE);
                                    kycPending = false;
                                    savebankaccountdata(userId, account_holder_name, account_number, ifsc_code, bank_name);
                                } else if (response1.getInt("status") == 2) {
                                    Validations.showToast(getActivity(), response1.getString("message"));
                                } else if (response1.getInt("status") == 5) {
                                    Validations.showToast(getActivity(), response1.getString("message"));
                                }

                                // Counts every parsed reply as one attempt. The third attempt
                                // while KYC is still pending hides the KYC section and stamps the
                                // time, and checkKyc clears the count 15 minutes after that stamp.
                                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sp.edit();
                                int count = sp.getInt("sp_kyc_upload_count", 0);
                                count = count+1;
                                editor.putInt("sp_kyc_upload_count", count);
                                editor.apply();
                                if (count>=3 && kycPending) {
                                    llKYC.setVisibility(View.GONE);
                                    tvContactSupportKYC.setVisibility(View.VISIBLE);
                                    SharedPreferences.Editor editor1 = sp.edit();
                                    editor1.putLong("sp_kyc_upload_count_reset_timestamp", System.currentTimeMillis());
                                    editor1.putBoolean("sp_kyc_upload_count_reset_flag", true);
                                    editor1.apply();
                                }
                            }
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }


    /**
     * Asks the network provider first and the GPS provider only if no fix has been found. Each fix
     * is stored under sp_location. The position is then turned into an address, and the withdraw
     * chain continues only while neither support notice is visible and isValidate passes. With
     * both providers off, it calls enableGPS instead, and the chain resumes from onActivityResult.
     */
    public void getLocation() {
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                enableGPS();
            } else {
                if (isNetworkEnabled) {
                    try {
                        // Updates are requested with this fragment as the listener, but
                        // onLocationChanged is empty. The position used here comes only from
                        // getLastKnownLocation, which can return null even right after the
                        // request.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this
                        );
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                // Coordinates are stored as plain text joined by a comma. For
                                // example, latitude 12.5 and longitude 77.25 are saved as
                                // "12.5,77.25".
                                String latLang = latitude+","+longitude;
                                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("sp_location", latLang);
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
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this
                            );
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    String latLang = latitude+","+longitude;
                                    SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("sp_location", latLang);
                                    editor.apply();

                                }
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // getFromLocation is a synchronous call. With the geocoder out of reach the
                // address stays as it was, and the support-notice checks and the withdrawal chain
                // below still run for this tap.
                Geocoder geocoder = new Geocoder( getActivity(), Locale.US);
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses != null && addresses.size() > 0 ) {
                    Address address = addresses.get( 0);
                    geocity=address.getLocality();
                    geostate=address.getAdminArea();
                    geocountry=address.getCountryName();
                    geopincode=address.getPostalCode();
                    // The city and state read from the address are overwritten when the country
                    // name is not "India", compared without regard to case.
                    if(!"India".equalsIgnoreCase(geocountry)) {

                        geocity="XyzAbc";
                        geostate="XyzAbc";

                    }

                }


                // Either visible support notice, for KYC or for UPI, stops the chain with the same
                // toast. Only when both are hidden do the form checks and the account-block
                // request run.
                if (tvContactSupportKYC.getVisibility() == View.GONE) {
                    if (tvUpiVerifySupport.getVisibility() == View.GONE) {
                        if(isValidate()) {
                            blockAccountAdharNumberApi(txtAadhaarNumber.getText().toString(), getAccountNumber());
                        }
                    } else {
                        Validations.showToast(getActivity(), "Your KYC is not verified. Please contact support to verify your KYC or Please wait for 15 min and try again.");
                    }
                } else {
                    Validations.showToast(getActivity(), "Your KYC is not verified. Please contact support to verify your KYC or Please wait for 15 min and try again.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides by checking the permission again, not by reading grantResults. If it is granted,
     * getLocation runs. If the system suggests showing a rationale, a dialog asks again. Otherwise
     * a dialog opens the app's settings page and also asks for the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSIONS_REQUEST: {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        new MaterialAlertDialogBuilder(getActivity())
                                .setCancelable(false)
                                .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                .setTitle("Location Permission")
                                .setMessage("Allow location permission")
                                .setPositiveButton("Ok", (dialog, which) -> {

                                    requestPermissions(new String[]
                                            {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                                })
                                .create()
                                .show();
                    } else {
                        new MaterialAlertDialogBuilder(getActivity())
                                .setCancelable(false)
                                .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                                .setTitle("Location Permission")
                                .setMessage("Allow location permission")
                                .setPositiveButton("Ok", (dialog, which) -> {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    requestPermissions(new String[]
                                            {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                                })
                                .create()
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Checks whether the device settings allow high-accuracy updates every 5,000 ms, and no faster
     * than every 2,000 ms. RESOLUTION_REQUIRED starts the system dialog through
     * startIntentSenderForResult, so the answer comes back to this fragment's onActivityResult
     * under REQUEST_CHECK_SETTINGS. When the settings already fit, or for any other status code,
     * nothing further runs, and the user has to tap withdraw again.
     */
    private void enableGPS() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(getActivity().getApplicationContext())
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        try {
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                        } catch (ApiException e) {
                            switch (e.getStatusCode()) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                        startIntentSenderForResult(resolvableApiException.getResolution().getIntentSender(),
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

    /**
     * Trimmed account number, shared by withdraw, getLocation and saveKycDocumentApi, so all three
     * send the same text.
     */
    private String getAccountNumber() {
        return edt_account_number.getText().toString().trim();
    }

    /**
     * Takes no arguments. Its decrypted reply replaces the default limits that withdraw uses.
     */
    private void withdrawalLimitApi() {
        viewDialoque.showDialog();
        retroApi.withdrawalLimit().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        MCrypt mcrypt = new MCrypt();
                        byte[] decrypt = mcrypt.decrypt(response.body());
                        String resData = new String(decrypt).trim();
                        withdrawalLimitApiResponse(resData);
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
    }

    /**
     * Reads the three limits in order from "data". If a later key is missing, the earlier ones are
     * already updated. For example, with minamt present and maxamt missing, only minAmount
     * changes, and maxAmount and panAmount keep their earlier values.
     */
    private void withdrawalLimitApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.getJSONObject("data");
            minAmount = data.getInt("minamt");
            maxAmount = data.getInt("maxamt");
            panAmount = data.getInt("panamt");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed UPI id, the trimmed account holder name and the user id. The decrypted
     * reply goes to verifyUpiApiResponse.
     */
    private void verifyUpiApi() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            String userId = sp.getString("sp_emp_id",null);
            MCrypt mCrypt = new MCrypt();
            retroApi.verifyUpi(MCrypt.bytesToHex(mCrypt.encrypt(txtUpiId.getText().toString().trim())).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(edt_account_holder_name.getText().toString().trim())).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String encrypted   = response.body();
                            byte[] decrypt     = mCrypt.decrypt(encrypted);
                            String decryptData = new String(decrypt).trim();
                            verifyUpiApiResponse(decryptData);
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
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * The status is read as a string, so a numeric 200 still matches "200". Status "200" verifies
     * and locks the UPI field. "201" shows the server message and keeps the verify button. Every
     * parsed reply adds one attempt, and the third attempt without success locks the field and
     * stamps the time that viewBankDetails uses to lift the lock.
     */
    private void verifyUpiApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.optString("macid").equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            if (jsonObject.getString("status").equals("200")) {
                upiVerified = true;
                txtUpiId.setText(txtUpiId.getText().toString().trim());
                txtUpiId.setEnabled(false);
                if (!kycPending) {
                    btnVerifyUpiId.setVisibility(View.GONE);
                    tvUpiVerifySupport.setVisibility(View.GONE);
                    llUpiVerifySupport.setVisibility(View.GONE);
                    llWithdrawCancel.setVisibility(View.VISIBLE);
                    llEnterAmount.setVisibility(View.VISIBLE);
                }
            } else if (jsonObject.getString("status").equals("201")) {
                Validations.showToast(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG);
                upiVerified = false;
                if (!kycPending) {
                    llWithdrawCancel.setVisibility(View.GONE);
                    llEnterAmount.setVisibility(View.GONE);
                    txtUpiId.setText(txtUpiId.getText().toString().trim());
                    btnVerifyUpiId.setVisibility(View.VISIBLE);
                    tvUpiVerifySupport.setVisibility(View.GONE);
                    llUpiVerifySupport.setVisibility(View.VISIBLE);
                }
            }

            SharedPreferences sp = Validations.getSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sp.edit();
            int count = sp.getInt("sp_upi_verify_count", 0);
            count = count+1;
            editor.putInt("sp_upi_verify_count", count);
            editor.apply();
            if (count>=3 && !upiVerified) {
                txtUpiId.setText(txtUpiId.getText().toString().trim());
                txtUpiId.setEnabled(false);
                SharedPreferences.Editor editor1 = sp.edit();
                editor1.putLong("sp_upi_verify_count_reset_timestamp", System.currentTimeMillis());
                editor1.putBoolean("sp_upi_verify_count_reset_flag", true);
                editor1.apply();
                if (!kycPending) {
                    btnVerifyUpiId.setVisibility(View.GONE);
                    llUpiVerifySupport.setVisibility(View.GONE);
                    llWithdrawCancel.setVisibility(View.GONE);
                    llEnterAmount.setVisibility(View.GONE);
                    tvUpiVerifySupport.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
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
     * Updates that arrive here are not used. getLocation reads getLastKnownLocation instead.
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
     * Bound in onCreateView. The refresh button redraws captchaImageView through regenerate().
     */
    ImageView refreshButton;
    TextInputEditText captchaInput;
    CaptchaImageView captchaImageView;
}

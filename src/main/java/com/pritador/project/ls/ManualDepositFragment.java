/*
 * Lets a user make a manual deposit. It loads payee details and per-method amount limits from the
 * server, shows the details for the payment icon chosen, checks the entered reference number and
 * amount, and then submits the deposit. onCreateView starts five independent requests; the
 * bank-details response starts the pay-options request, and the first enabled method in that
 * response is auto-clicked to fill the screen. The deposit button gets location permission, then
 * getLocation works out coordinates and a geocoded address and branches: "RpPay" goes to
 * rushPayManualApi, which opens a web page, while every other method goes through testUtrApi,
 * manualPaymentApi and manualPayCallbackApi, which shows the server's message. Request values and
 * response bodies pass through MCrypt, and several responses post a logout event when their
 * "macid" differs from the device value.
 */
package com.pritador.project.ls;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.pritador.project.ls.model.DepositWithdrawalModel;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as a LocationListener in getLocation. Its four callbacks are empty, so coordinates
 * only ever come from getLastKnownLocation or from the "sp_location" preference, never from live
 * updates.
 */
public class ManualDepositFragment extends Fragment implements LocationListener {
    private LinearLayout llSwiftIFSC, llContainer, llHowToPlay;
    private WebView wvContainer, wvVideoView;
    private TextView tvBankAccountName, tvAccountNumber, tvSwiftIFSC, tvInstanceLimit, tvAmount300, tvAmount500, tvAmount1000, tvAmount2000, tvAmount5000, tvAccountNumberOrUpiId, tvHowToPlay;
    private ImageView ivBank, ivPhonepe, ivGpay, ivPaytm, ivUpi, ivRpPay, ivCopyAccountName, ivCopyAccountNumber, ivCopyIFSC;
    private MaterialButton mbDeposit;
    private TextInputEditText etUtr, etAmount;
    private CardView cvUpiDisclaimer, cvDepositInfo, cvUTR, cvNetBankingDisclaimer;
    /**
     * paymentType is set by the icon listeners to one of six labels and stays null until a method
     * is clicked. It is sent to the server by manualPaymentApi, and it is compared with "RpPay" to
     * skip the UTR checks and to pick rushPayManualApi. dp_id comes from the "sp_emp_id"
     * preference in initialize and goes into most requests.
     */
    private String paymentType, videoUrl, dp_id;
    private RetroApi retroApi;
    private ViewDialoque viewDialoque;
    /**
     * Filled by manualBankDetailsApiResponse under the keys "bank", "Ppay", "Gpay", "Paytm" and
     * "Upi", and read by the matching icon listeners. The "RpPay" listener reads no entry.
     */
    private final HashMap<String, DepositWithdrawalModel> depositWithdrawalMap = new HashMap<>();
    /**
     * Per-method pairs come from manualPayOptionsApiResponse. minAmount and maxAmount are copied
     * from the pair of the selected icon and checked by the deposit button. All start at 0, so
     * before the options arrive the accepted range is 0 to 0.
     */
    private int minAmountNetBank, maxAmountNetBank, minAmountPhonepe, maxAmountPhonepe, minAmountGpay, maxAmountGpay, minAmountUpi, maxAmountUpi, minAmount, maxAmount, minAmountPaytm, maxAmountPaytm, minAmountRpPay, maxAmountRpPay;

    public static final int LOCATION_PERMISSIONS_REQUEST = 1221;
    /**
     * Makes sure only the first enabled method in the options array is auto-clicked. onStop resets
     * it, so a rebuilt view whose options load again selects a method again.
     */
    private boolean performClickDone = false;
    /**
     * Passed to requestLocationUpdates as the minimum move, 10 metres, between updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 * 60 * 1 = 60000 ms, one minute, the minimum time between location updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
    /**
     * Zero in either coordinate means "no fix yet". getLocation and rushPayManualApi then fall
     * back to the "sp_location" preference.
     */
    private double latitude, longitude;
    private Location location;
    private LocationManager locationManager;
    /**
     * The two provider flags are refreshed on every getLocation call. webviewVideoPlayed tracks
     * whether the how-to video panel is open and is flipped by the llHowToPlay listener.
     */
    private boolean isGPSEnabled = false, isNetworkEnabled = false, webviewVideoPlayed;
    /**
     * Request code for the location-settings resolution started in enableGPS and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10001;
    private LocationRequest locationRequest;
    /**
     * The first eight values are the user's profile, set by userAddressDetailsApiResponse and sent
     * by rushPayManualApi and manualPayCallbackApi. The four geo values come from the geocoder in
     * getLocation and are sent only by rushPayManualApi.
     */
    private String firstname, lastname, address, state, city, postcode, mobile, email, geocity, geostate, geocountry, geopincode;

    public static ManualDepositFragment newInstance() {
        return new ManualDepositFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. lookupView must bind the views before setListener attaches listeners
        // to them, and initialize must create retroApi, viewDialoque and dp_id before the four
        // request methods use them. The requests are asynchronous, so their responses can arrive
        // in any order; each one shows and hides the same viewDialoque.
        View view = inflater.inflate(R.layout.manual_deposit_fragment, container, false);
        lookupView(view);
        setListener();
        initialize();
        howToDepositVideosApi();
        withdrawalLimitApi();
        manualBankDetailsApi();
        userAddressDetailsApi();
        return view;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets the next options response auto-select a method once more.
        performClickDone = false;
    }

    private void lookupView(View view) {
        ivBank = view.findViewById(R.id.ivBank);
        ivPhonepe = view.findViewById(R.id.ivPhonepe);
        ivGpay = view.findViewById(R.id.ivGpay);
        ivPaytm = view.findViewById(R.id.ivPaytm);
        ivUpi = view.findViewById(R.id.ivUpi);
        ivRpPay = view.findViewById(R.id.ivRpPay);

        tvBankAccountName = view.findViewById(R.id.tvBankAccountName);
        tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
        tvSwiftIFSC = view.findViewById(R.id.tvSwiftIFSC);

        llSwiftIFSC = view.findViewById(R.id.llSwiftIFSC);

        llContainer = view.findViewById(R.id.llContainer);
        wvContainer = view.findViewById(R.id.wvContainer);

        ivCopyAccountName = view.findViewById(R.id.ivCopyAccountName);
        ivCopyAccountNumber = view.findViewById(R.id.ivCopyAccountNumber);
        ivCopyIFSC = view.findViewById(R.id.ivCopyIFSC);

        etUtr = view.findViewById(R.id.etUtr);
        etAmount = view.findViewById(R.id.etAmount);

        mbDeposit = view.findViewById(R.id.mbDeposit);

        tvInstanceLimit = view.findViewById(R.id.tvInstanceLimit);
        tvAmount300 = view.findViewById(R.id.tvAmount300);
        tvAmount500 = view.findViewById(R.id.tvAmount500);
        tvAmount1000 = view.findViewById(R.id.tvAmount1000);
        tvAmount2000 = view.findViewById(R.id.tvAmount2000);
        tvAmount5000 = view.findViewById(R.id.tvAmount5000);

        cvUpiDisclaimer = view.findViewById(R.id.cvUpiDisclaimer);
        cvDepositInfo = view.findViewById(R.id.cvDepositInfo);
        cvUTR = view.findViewById(R.id.cvUTR);
        cvNetBankingDisclaimer = view.findViewById(R.id.cvNetBankingDisclaimer);

        tvAccountNumberOrUpiId = view.findViewById(R.id.tvAccountNumberOrUpiId);

        llHowToPlay = view.findViewById(R.id.llHowToPlay);
        tvHowToPlay = view.findViewById(R.id.tvHowToPlay);
        wvVideoView = view.findViewById(R.id.wvVideoView);
        // JavaScript is turned on so the page loaded from videoUrl can run its player.
        wvVideoView.getSettings().setJavaScriptEnabled(true);

    }

    private void initialize() {
        // Every request in this class goes through this Retrofit interface, built on the client
        // from SSLPinning.getRetrofit.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        viewDialoque = new ViewDialoque(getActivity());
        SharedPreferences sharedPreferences = Validations.getSharedPreferences(getActivity());
        // Null when the preference is absent. The requests then pass null to mcrypt.encrypt.
        dp_id = sharedPreferences.getString("sp_emp_id", null);
    }

    private void setListener() {
        // The net-banking choice is the only one that shows the IFSC row and the net-banking
        // disclaimer. Each icon listener follows the same steps: set the label and paymentType,
        // copy the payee from the map into the text views, draw the orange border on its own icon
        // and clear the other five, set the cards, and copy that method's limits into minAmount
        // and maxAmount. For example, with minAmountNetBank 300 and maxAmountNetBank 50000, the
        // limit text is formatted with those two numbers and the deposit button then accepts 300
        // through 50000.
        ivBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAccountNumberOrUpiId.setText("Account Number");
                paymentType = "NetBanking";
                DepositWithdrawalModel depositWithdrawalModel = depositWithdrawalMap.get("bank");
                tvBankAccountName.setText(depositWithdrawalModel.getAccountName());
                tvAccountNumber.setText(depositWithdrawalModel.getAccountNumber());
                llSwiftIFSC.setVisibility(View.VISIBLE);
                tvSwiftIFSC.setText(depositWithdrawalModel.getSwiftIfsc());
                Validations.setImageBackground(getActivity(), R.drawable.orange_border_drawable, ivBank);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPhonepe);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivGpay);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPaytm);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivUpi);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivRpPay);
                cvNetBankingDisclaimer.setVisibility(View.VISIBLE);
                cvUpiDisclaimer.setVisibility(View.VISIBLE);
                cvDepositInfo.setVisibility(View.VISIBLE);
                cvUTR.setVisibility(View.VISIBLE);
                // The instance_limit string takes two integer format arguments, the minimum and
                // then the maximum.
                tvInstanceLimit.setText(String.format(getString(R.string.instance_limit), minAmountNetBank, maxAmountNetBank));
                minAmount = minAmountNetBank;
                maxAmount = maxAmountNetBank;
            }
        });
        // Wallet choice: it reads the "Ppay" entry, hides the IFSC row and the net-banking
        // disclaimer, and keeps the UPI disclaimer, deposit info and UTR card visible.
        ivPhonepe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAccountNumberOrUpiId.setText("UPI ID");
                paymentType = "Phonepe";
                DepositWithdrawalModel depositWithdrawalModel = depositWithdrawalMap.get("Ppay");
                tvBankAccountName.setText(depositWithdrawalModel.getAccountName());
                tvAccountNumber.setText(depositWithdrawalModel.getAccountNumber());
                llSwiftIFSC.setVisibility(View.GONE);
                Validations.setImageBackground(getActivity(), R.drawable.orange_border_drawable, ivPhonepe);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivBank);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivGpay);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPaytm);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivUpi);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivRpPay);
                cvNetBankingDisclaimer.setVisibility(View.GONE);
                cvUpiDisclaimer.setVisibility(View.VISIBLE);
                cvDepositInfo.setVisibility(View.VISIBLE);
                cvUTR.setVisibility(View.VISIBLE);
                tvInstanceLimit.setText(String.format(getString(R.string.instance_limit), minAmountPhonepe, maxAmountPhonepe));
                minAmount = minAmountPhonepe;
                maxAmount = maxAmountPhonepe;
            }
        });
        // Same steps as the other wallet listeners, reading the "Gpay" entry and the Gpay limits.
        ivGpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAccountNumberOrUpiId.setText("UPI ID");
                paymentType = "Gpay";
                DepositWithdrawalModel depositWithdrawalModel = depositWithdrawalMap.get("Gpay");
                tvBankAccountName.setText(depositWithdrawalModel.getAccountName());
                tvAccountNumber.setText(depositWithdrawalModel.getAccountNumber());
                llSwiftIFSC.setVisibility(View.GONE);
                Validations.setImageBackground(getActivity(), R.drawable.orange_border_drawable, ivGpay);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivBank);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPhonepe);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPaytm);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivUpi);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivRpPay);
                cvNetBankingDisclaimer.setVisibility(View.GONE);
                cvUpiDisclaimer.setVisibility(View.VISIBLE);
                cvDepositInfo.setVisibility(View.VISIBLE);
                cvUTR.setVisibility(View.VISIBLE);
                tvInstanceLimit.setText(String.format(getString(R.string.instance_limit), minAmountGpay, maxAmountGpay));
                minAmount = minAmountGpay;
                maxAmount = maxAmountGpay;
            }
        });
        // Same steps as the other wallet listeners, reading the "Paytm" entry and the Paytm
        // limits.
        ivPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAccountNumberOrUpiId.setText("UPI ID");
                paymentType = "Paytm";
                DepositWithdrawalModel depositWithdrawalModel = depositWithdrawalMap.get("Paytm");
                tvBankAccountName.setText(depositWithdrawalModel.getAccountName());
                tvAccountNumber.setText(depositWithdrawalModel.getAccountNumber());
                llSwiftIFSC.setVisibility(View.GONE);
                Validations.setImageBackground(getActivity(), R.drawable.orange_border_drawable, ivPaytm);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivBank);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPhonepe);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivGpay);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivUpi);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivRpPay);
                cvNetBankingDisclaimer.setVisibility(View.GONE);
                cvUpiDisclaimer.setVisibility(View.VISIBLE);
                cvDepositInfo.setVisibility(View.VISIBLE);
                cvUTR.setVisibility(View.VISIBLE);
                tvInstanceLimit.setText(String.format(getString(R.string.instance_limit), minAmountPaytm, maxAmountPaytm));
                minAmount = minAmountPaytm;
                maxAmount = maxAmountPaytm;
            }
        });
        // Labelled "OtherUpi" for the server but read from the "Upi" entry of the map, with the
        // Upi limits.
        ivUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAccountNumberOrUpiId.setText("UPI ID");
                paymentType = "OtherUpi";
                DepositWithdrawalModel depositWithdrawalModel = depositWithdrawalMap.get("Upi");
                tvBankAccountName.setText(depositWithdrawalModel.getAccountName());
                tvAccountNumber.setText(depositWithdrawalModel.getAccountNumber());
                llSwiftIFSC.setVisibility(View.GONE);
                Validations.setImageBackground(getActivity(), R.drawable.orange_border_drawable, ivUpi);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivBank);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPhonepe);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivGpay);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPaytm);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivRpPay);
                cvNetBankingDisclaimer.setVisibility(View.GONE);
                cvUpiDisclaimer.setVisibility(View.VISIBLE);
                cvDepositInfo.setVisibility(View.VISIBLE);
                cvUTR.setVisibility(View.VISIBLE);
                tvInstanceLimit.setText(String.format(getString(R.string.instance_limit), minAmountUpi, maxAmountUpi));
                minAmount = minAmountUpi;
                maxAmount = maxAmountUpi;
            }
        });
        // "RpPay" reads no map entry and hides all four cards, including the UTR card, because
        // this path asks for no reference number. The account name and number views keep whatever
        // the previous selection put in them.
        ivRpPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAccountNumberOrUpiId.setText("UPI ID");
                paymentType = "RpPay";
                Validations.setImageBackground(getActivity(), R.drawable.orange_border_drawable, ivRpPay);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivBank);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPhonepe);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivGpay);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivPaytm);
                Validations.setImageBackground(getActivity(), android.R.color.transparent, ivUpi);
                cvNetBankingDisclaimer.setVisibility(View.GONE);
                cvUpiDisclaimer.setVisibility(View.GONE);
                cvDepositInfo.setVisibility(View.GONE);
                cvUTR.setVisibility(View.GONE);
                tvInstanceLimit.setText(String.format(getString(R.string.instance_limit), minAmountRpPay, maxAmountRpPay));
                minAmount = minAmountRpPay;
                maxAmount = maxAmountRpPay;
            }
        });
        ivCopyAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each copy button puts the trimmed text of its view on the primary clip under the
                // label "Copy" and confirms with a short toast.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copy", tvBankAccountName.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Account Name Copy", Toast.LENGTH_SHORT).show();
            }
        });
        ivCopyAccountNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copy", tvAccountNumber.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Account Number Copy", Toast.LENGTH_SHORT).show();
            }
        });
        ivCopyIFSC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copy", tvSwiftIFSC.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "IFSC Code Copy", Toast.LENGTH_SHORT).show();
            }
        });

        tvAmount300.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The quick-amount buttons add to the current amount rather than replace it. With
                // an empty field the base is "0", so tapping 300 gives 300. With "500" in the
                // field, tapping 300 gives 800.
                int value = Integer.parseInt(getAmount().isEmpty() ? "0" : getAmount()) + 300;
                etAmount.setText(String.valueOf(value));
                // Moves the cursor to the end of the new text, which getAmount reads back after
                // setText.
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount500.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(getAmount().isEmpty() ? "0" : getAmount()) + 500;
                etAmount.setText(String.valueOf(value));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount1000.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(getAmount().isEmpty() ? "0" : getAmount()) + 1000;
                etAmount.setText(String.valueOf(value));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount2000.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(getAmount().isEmpty() ? "0" : getAmount()) + 2000;
                etAmount.setText(String.valueOf(value));
                etAmount.setSelection(getAmount().length());
            }
        });

        tvAmount5000.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(getAmount().isEmpty() ? "0" : getAmount()) + 5000;
                etAmount.setText(String.valueOf(value));
                etAmount.setSelection(getAmount().length());
            }
        });

        mbDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure. For any method except
                // "RpPay", the trimmed UTR must be non-empty and exactly 12 characters, so an
                // 11-character entry gets the "valid" message. Then the amount must be non-empty
                // and within minAmount..maxAmount inclusive. With limits 300 and 5000, 200 is
                // refused and 300 passes.
                if (!"RpPay".equals(paymentType) && getUtr().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Utr Number", Toast.LENGTH_SHORT).show();
                } else if (!"RpPay".equals(paymentType) && getUtr().length() != 12) {
                    Toast.makeText(getActivity(), "Please Enter Valid Utr Number", Toast.LENGTH_SHORT).show();
                } else if (getAmount().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Amount", Toast.LENGTH_SHORT).show();

                } else if ((Integer.parseInt(getAmount()) < minAmount || Integer.parseInt(getAmount()) > maxAmount)) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.instance_limit_msg), minAmount, maxAmount), Toast.LENGTH_SHORT).show();
                } else {
                    // With permission already granted, getLocation runs now. Otherwise the request
                    // result arrives in onRequestPermissionsResult, which calls getLocation once
                    // permission is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        getLocation();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                    }

                }
            }
        });

        llHowToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel between shown and hidden. Loading "about:blank" on hide
                // replaces the video page, which stops playback.
                if (webviewVideoPlayed) {
                    webviewVideoPlayed = false;
                    tvHowToPlay.setText("HOW TO DEPOSIT");
                    wvVideoView.setVisibility(View.GONE);
                    wvVideoView.loadUrl("about:blank");

                } else {
                    webviewVideoPlayed = true;
                    tvHowToPlay.setText("HIDE");
                    wvVideoView.setVisibility(View.VISIBLE);
                    // videoUrl holds a full URL built in howToDepositVideosApi. It stays null
                    // until that response arrives.
                    wvVideoView.loadUrl(videoUrl);
                }
            }
        });
    }

    private String getAmount() {
        return etAmount.getText().toString().trim();
    }

    /**
     * The options request starts only from this response's success path. If this call fails or its
     * body cannot be parsed, the method icons and limits are never loaded.
     */
    private void manualBankDetailsApi() {
        viewDialoque.showDialog();
        Call<String> call = retroApi.manualBankDetails();
        // Retrofit on Android delivers these callbacks on the main thread, so the handlers update
        // views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                // A non-2xx status or an empty body only hides the dialog, with no message to the
                // user.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        MCrypt mcrypt = new MCrypt();
                        // The whole body is passed through mcrypt.decrypt and trimmed before it is
                        // parsed as JSON.
                        manualBankDetailsApiResponse(new String(mcrypt.decrypt(response.body())).trim());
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
     * Each payee object must carry account_name and account_number, and "bank" also swift_ifsc.
     * Every field is run through mCrypt.decrypt again after the body itself was decrypted. A
     * missing key or a decrypt exception drops into the catch, so later entries and the options
     * request are skipped.
     */
    private void manualBankDetailsApiResponse(String response) {
        try {
            MCrypt mCrypt = new MCrypt();
            JSONObject jsonObject = new JSONObject(response);

            JSONObject jsonObjectBank = jsonObject.getJSONObject("bank");
            DepositWithdrawalModel depositWithdrawalModelBank = new DepositWithdrawalModel();
            depositWithdrawalModelBank.setAccountName(new String(mCrypt.decrypt(jsonObjectBank.getString("account_name"))));
            depositWithdrawalModelBank.setAccountNumber(new String(mCrypt.decrypt(jsonObjectBank.getString("account_number"))));
            depositWithdrawalModelBank.setSwiftIfsc(new String(mCrypt.decrypt(jsonObjectBank.getString("swift_ifsc"))));
            depositWithdrawalMap.put("bank", depositWithdrawalModelBank);

            JSONObject jsonObjectPpay = jsonObject.getJSONObject("Ppay");
            DepositWithdrawalModel depositWithdrawalModelPpay = new DepositWithdrawalModel();
            depositWithdrawalModelPpay.setAccountName(new String(mCrypt.decrypt(jsonObjectPpay.getString("account_name"))));
            depositWithdrawalModelPpay.setAccountNumber(new String(mCrypt.decrypt(jsonObjectPpay.getString("account_number"))));
            depositWithdrawalMap.put("Ppay", depositWithdrawalModelPpay);

            JSONObject jsonObjectGpay = jsonObject.getJSONObject("Gpay");
            DepositWithdrawalModel depositWithdrawalModelGpay = new DepositWithdrawalModel();
            depositWithdrawalModelGpay.setAccountName(new String(mCrypt.decrypt(jsonObjectGpay.getString("account_name"))));
            depositWithdrawalModelGpay.setAccountNumber(new String(mCrypt.decrypt(jsonObjectGpay.getString("account_number"))));
            depositWithdrawalMap.put("Gpay", depositWithdrawalModelGpay);

            JSONObject jsonObjectPaytm = jsonObject.getJSONObject("Paytm");
            DepositWithdrawalModel depositWithdrawalModelPaytm = new DepositWithdrawalModel();
            depositWithdrawalModelPaytm.setAccountName(new String(mCrypt.decrypt(jsonObjectPaytm.getString("account_name"))));
            depositWithdrawalModelPaytm.setAccountNumber(new String(mCrypt.decrypt(jsonObjectPaytm.getString("account_number"))));
            depositWithdrawalMap.put("Paytm", depositWithdrawalModelPaytm);

            JSONObject jsonObjectUpi = jsonObject.getJSONObject("Upi");
            DepositWithdrawalModel depositWithdrawalModelUpi = new DepositWithdrawalModel();
            depositWithdrawalModelUpi.setAccountName(new String(mCrypt.decrypt(jsonObjectUpi.getString("account_name"))));
            depositWithdrawalModelUpi.setAccountNumber(new String(mCrypt.decrypt(jsonObjectUpi.getString("account_number"))));
            depositWithdrawalMap.put("Upi", depositWithdrawalModelUpi);

            // Requested only after the map is filled, so the auto-click in
            // manualPayOptionsApiResponse always finds its entry.
            manualPayOptionsApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the deposit with profile values taken from preferences, not from the address response.
     * fname is the last name when Validations.isValidString accepts it, otherwise the first name.
     * So with an empty "sp_emp_last_name", both name parameters carry the same value.
     */
    private void manualPaymentApi() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sharedPreferences = Validations.getSharedPreferences(getActivity());
            final String emp_id = sharedPreferences.getString("sp_emp_id", null);
            String emp_name = sharedPreferences.getString("sp_emp_name", null);
            String emp_last_name = sharedPreferences.getString("sp_emp_last_name", null);
            String emp_contact = sharedPreferences.getString("sp_emp_contact", null);
            String address = sharedPreferences.getString("sp_address", null);
            String city = sharedPreferences.getString("sp_city", null);
            String state = sharedPreferences.getString("sp_emp_state", null);
            String pincode = sharedPreferences.getString("sp_postcode", null);
            String email = sharedPreferences.getString("sp_email_google", null);
            String fname = emp_last_name;
            if (!Validations.isValidString(emp_last_name)) {
                fname = emp_name;
            }

            MCrypt mcrypt = new MCrypt();

            // Every value is passed through mcrypt.encrypt, hex-encoded by MCrypt.bytesToHex and
            // trimmed. The order here must match the parameter order of RetroApi.manualPayment.
            Call<String> call = retroApi.manualPayment(
                    MCrypt.bytesToHex(mcrypt.encrypt(emp_id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(getAmount())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(getUtr())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(emp_name)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(fname)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(emp_contact)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(paymentType)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(address)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(city)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(state)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(pincode)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(email)).trim()
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // mcrypt is the instance created above, captured by the callback, so
                            // one object both encrypts the request and decrypts the reply.
                            String decrypted = new String(mcrypt.decrypt(response.body())).trim();

                            final JSONObject jsonObject = new JSONObject(decrypted);
                            String macid = jsonObject.optString("macid");
                            // A mismatch posts CheckSessionLogoutEvent, but the code still goes on
                            // to the callback request. A missing "macid" gives optString's empty
                            // string.
                            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            // Starts only after a successful, parseable payment response, so the
                            // callback follows the payment in order.
                            manualPayCallbackApi();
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
        } catch (Exception ignored) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Confirms the deposit with the UTR, dp_id, amount and the name and mobile set by
     * userAddressDetailsApiResponse. If that response has not arrived, these fields are still
     * null.
     */
    private void manualPayCallbackApi() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();

            Call<String> call = retroApi.manualPayCallback(
                    MCrypt.bytesToHex(mcrypt.encrypt(getUtr())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(getAmount())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(firstname)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(lastname)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(mobile)).trim()
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String decrypted = new String(mcrypt.decrypt(response.body())).trim();
                            manualPayCallbackApiResponse(decrypted);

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
        } catch (Exception ignored) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Shows the server's "message" in a dialog that cannot be cancelled, so the only way out is
     * "Ok". That button starts ActivityDashboard with CLEAR_TOP and NEW_TASK. A missing "message"
     * key throws, and no dialog appears.
     */
    private void manualPayCallbackApiResponse(String body) {
        try {
            final JSONObject jsonObject = new JSONObject(body);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setCancelable(false);
            builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_20));
            builder.setTitle("Deposit");
            builder.setMessage(jsonObject.getString("message"));
            builder.setPositiveButton("Ok", (dialogInterface, which) -> {
                Intent intent = new Intent(getActivity(), ActivityDashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The "RpPay" deposit. It sends the profile, coordinates and geocoded address and opens the
     * returned URL. The amount is read once into a final local at the start of the method.
     */
    private void rushPayManualApi() {
        try {
            viewDialoque.showDialog();
            final String amount = getAmount();

            MCrypt mcrypt = new MCrypt();

            // This runs again here because the coordinates may still be 0 when neither the last
            // known location nor getLocation's fallback gave a value. For example, "sp_location" =
            // "12.5,77.25" splits into two parts and gives 12.5 and 77.25. An empty preference
            // splits into one empty part, so both stay 0.
            if (latitude == 0 || longitude == 0) {
                SharedPreferences sharedPreferences = Validations.getSharedPreferences(getActivity());
                String location = sharedPreferences.getString("sp_location", "");
                String[] separated = location.split(",");
                if (separated.length >= 2) {
                    String latitude_s = separated[0].trim(); // this will contain "00.0000"
                    String longitude_s = separated[1].trim(); // this will contain "00.0000"
                    latitude = Double.parseDouble(latitude_s);
                    longitude = Double.parseDouble(longitude_s);
                }
            }

            // Sixteen values, each encrypted, hex-encoded and trimmed, in the parameter order of
            // RetroApi.rushPayManual. The coordinates go as String.valueOf text, so 12.5 is sent
            // as "12.5" and an unknown one as "0.0".
            Call<String> call = retroApi.rushPayManual(MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(amount)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(address)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(city)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(postcode)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(firstname)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(lastname)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(email)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(mobile)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(latitude))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(longitude))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(state)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geocity)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geostate)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geocountry)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(geopincode)).trim()
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String decrypted = new String(mcrypt.decrypt(response.body())).trim();

                            final JSONObject jsonObject = new JSONObject(decrypted);
                            String macid = jsonObject.optString("macid");
                            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            // The page opens in AppWebView, with "type" marking this flow and
                            // "game_url" taken from the response's "url". A missing "url" gives an
                            // empty string.
                            Intent intent = new Intent(getActivity(), AppWebView.class);
                            intent.putExtra("type", "ManualDepositRpUpi");
                            intent.putExtra("game_url", jsonObject.optString("url").trim());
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
        } catch (Exception ignored) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Loads a URL into the in-fragment web view with JavaScript and DOM storage on and zoom off.
     * shouldOverrideUrlLoading returning true after loadUrl keeps every link inside this view. The
     * dialog shown at the start is hidden in onPageFinished.
     */
    private void rushPayManualApiResponse(String url) {
        viewDialoque.showDialog();
        wvContainer.getSettings().setJavaScriptEnabled(true);
        wvContainer.getSettings().setLoadsImagesAutomatically(true);
        wvContainer.getSettings().setDomStorageEnabled(true);
        wvContainer.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wvContainer.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wvContainer.getSettings().setLoadWithOverviewMode(true);
        wvContainer.getSettings().setUseWideViewPort(true);
        wvContainer.getSettings().setBuiltInZoomControls(false);
        wvContainer.getSettings().setSupportZoom(false);
        wvContainer.setWebChromeClient(new WebChromeClient());
        wvContainer.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                viewDialoque.hideDialog();
            }
        });
        wvContainer.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The web view is stopped and destroyed here, with the fragment, rather than when its view
        // goes away.
        if (wvContainer != null) {
            wvContainer.stopLoading();
            wvContainer.removeAllViews();
            wvContainer.destroy();
        }
        // The location updates that getLocation asked for end with it too.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Reached only from manualBankDetailsApiResponse. Its response decides which icons are visible
     * and which is auto-selected.
     */
    private void manualPayOptionsApi() {
        viewDialoque.showDialog();
        Call<String> call = retroApi.manualPayOptions();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        MCrypt mcrypt = new MCrypt();
                        manualPayOptionsApiResponse(new String(mcrypt.decrypt(response.body())).trim());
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
     * Each entry's "id" picks a method: 1 bank, 2 Ppay, 3 Gpay, 4 Paytm, 5 Upi, 6 RpPay. Other ids
     * are ignored. With "status" 1 the limits are stored and the icon shown; any other status
     * hides it. The first enabled entry in array order is clicked. For example, [id 1 status 0, id
     * 3 status 1, id 2 status 1] hides bank, clicks id 3, and only shows id 2.
     */
    private void manualPayOptionsApiResponse(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                if (jsonObject1.getInt("id") == 1) {
                    if (jsonObject1.getInt("status") == 1) {
                        minAmountNetBank = jsonObject1.getInt("minamt");
                        maxAmountNetBank = jsonObject1.getInt("maxamt");
                        ivBank.setVisibility(View.VISIBLE);
                        if (!performClickDone) {
                            performClickDone = true;
                            // performClick runs the icon's listener at once, so the limits stored
                            // just above are the ones it copies into minAmount and maxAmount.
                            ivBank.performClick();
                        }
                    } else {
                        ivBank.setVisibility(View.GONE);
                    }
                } else if (jsonObject1.getInt("id") == 2) {
                    if (jsonObject1.getInt("status") == 1) {
                        minAmountPhonepe = jsonObject1.getInt("minamt");
                        maxAmountPhonepe = jsonObject1.getInt("maxamt");
                        ivPhonepe.setVisibility(View.VISIBLE);
                        if (!performClickDone) {
                            performClickDone = true;
                            ivPhonepe.performClick();
                        }
                    } else {
                        ivPhonepe.setVisibility(View.GONE);
                    }
                } else if (jsonObject1.getInt("id") == 3) {
                    if (jsonObject1.getInt("status") == 1) {
                        minAmountGpay = jsonObject1.getInt("minamt");
                        maxAmountGpay = jsonObject1.getInt("maxamt");
                        ivGpay.setVisibility(View.VISIBLE);
                        if (!performClickDone) {
                            performClickDone = true;
                            ivGpay.performClick();
                        }
                    } else {
                        ivGpay.setVisibility(View.GONE);
                    }
                } else if (jsonObject1.getInt("id") == 4) {
                    if (jsonObject1.getInt("status") == 1) {
                        minAmountPaytm = jsonObject1.getInt("minamt");
                        maxAmountPaytm = jsonObject1.getInt("maxamt");
                        ivPaytm.setVisibility(View.VISIBLE);
                        if (!performClickDone) {
                            performClickDone = true;
                            ivPaytm.performClick();
                        }
                    } else {
                        ivPaytm.setVisibility(View.GONE);
                    }
                } else if (jsonObject1.getInt("id") == 5) {
                    if (jsonObject1.getInt("status") == 1) {
                        minAmountUpi = jsonObject1.getInt("minamt");
                        maxAmountUpi = jsonObject1.getInt("maxamt");
                        ivUpi.setVisibility(View.VISIBLE);
                        if (!performClickDone) {
                            performClickDone = true;
                            ivUpi.performClick();
                        }
                    } else {
                        ivUpi.setVisibility(View.GONE);
                    }
                } else if (jsonObject1.getInt("id") == 6) {
                    if (jsonObject1.getInt("status") == 1) {
                        minAmountRpPay = jsonObject1.getInt("minamt");
                        maxAmountRpPay = jsonObject1.getInt("maxamt");
                        ivRpPay.setVisibility(View.VISIBLE);
                        if (!performClickDone) {
                            performClickDone = true;
                            ivRpPay.performClick();
                        }
                    } else {
                        ivRpPay.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the saved profile for dp_id. The values it sets are used later by rushPayManualApi
     * and manualPayCallbackApi, not by manualPaymentApi.
     */
    private void userAddressDetailsApi() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();

            Call<String> call = retroApi.userAddressDetails(
                    MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim()
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String decrypted = new String(mcrypt.decrypt(response.body())).trim();
                            userAddressDetailsApiResponse(decrypted);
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
        } catch (Exception ignored) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * The macid check posts a logout event but the fields are still read. getString throws on any
     * missing key, and then every field after it, and all the preference fallbacks, are skipped.
     */
    private void userAddressDetailsApiResponse(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            String macid = jsonObject.optString("macid");
            if (!macid.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            firstname = jsonObject.getString("firstname");
            lastname = jsonObject.getString("lastname");
            address = jsonObject.getString("address");
            state = jsonObject.getString("state");
            city = jsonObject.getString("city");
            postcode = jsonObject.getString("pincode");
            mobile = jsonObject.getString("mobile");

            SharedPreferences sharedPreferences = Validations.getSharedPreferences(getActivity());
            // Each value that Validations.isValidStringNull rejects is replaced by its preference,
            // which may itself be null.
            if (!Validations.isValidStringNull(firstname)) {
                firstname = sharedPreferences.getString("sp_emp_name", null);
            }
            if (!Validations.isValidStringNull(lastname)) {
                lastname = sharedPreferences.getString("sp_emp_last_name", null);
            }
            if (!Validations.isValidStringNull(address)) {
                address = sharedPreferences.getString("sp_address", null);
            }
            if (!Validations.isValidStringNull(city)) {
                city = sharedPreferences.getString("sp_city", null);
            }
            if (!Validations.isValidStringNull(state)) {
                state = sharedPreferences.getString("sp_emp_state", null);
            }
            if (!Validations.isValidStringNull(mobile)) {
                mobile = sharedPreferences.getString("sp_emp_contact", null);
            }
            if (!Validations.isValidStringNull(postcode)) {
                postcode = sharedPreferences.getString("sp_postcode", null);
            }
            // email is not read from this response, so only the "sp_email_google" preference can
            // set it here.
            if (!Validations.isValidStringNull(email)) {
                email = sharedPreferences.getString("sp_email_google", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getUtr() {
        return etUtr.getText().toString().trim();
    }


    /**
     * Called only once fine-location permission is granted. It fills the coordinates and the
     * geocoded fields, then starts the deposit request that fits paymentType. With both providers
     * off it asks to turn location on instead, and onActivityResult calls it again after a
     * successful resolution.
     */
    public void getLocation() {
        try {
            // A fresh LocationManager is stored in the field, so onDestroy can remove the updates
            // registered here.
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // No deposit request is made on this path; the flow resumes only through
                // onActivityResult.
                enableGPS();
            } else {
                // The network provider is tried first. GPS is tried only when the network gave no
                // last known location. Each fix found is also saved as "lat,lon" in "sp_location",
                // which the fallbacks parse by splitting on the comma.
                if (isNetworkEnabled) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                String lat_longi = latitude + "," + longitude;
                                SharedPreferences.Editor editor = Validations.getSharedPreferences(getActivity()).edit();
                                editor.putString("sp_location", lat_longi);
                                editor.apply();
                            }
                        }
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    }
                }

                if (isGPSEnabled) {
                    // location is a field, so a fix kept from an earlier call also skips the GPS
                    // lookup.
                    if (location == null) {
                        try {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    String lat_longi = latitude + "," + longitude;
                                    SharedPreferences.Editor editor = Validations.getSharedPreferences(getActivity()).edit();
                                    editor.putString("sp_location", lat_longi);
                                    editor.apply();
                                }
                            }
                        } catch (SecurityException ex) {
                            ex.printStackTrace();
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
                // Locale.US asks for address names in US English, which the "India" comparison
                // below relies on.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.US);
                // This uses whatever latitude and longitude hold: a last known location, or else
                // the saved one.
                List<Address> addresses = null;
                try {
                    // Asks for at most one address.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    // With the geocoder out of reach the address stays as it was, and the request
                    // below still goes.
                    e.printStackTrace();
                }
                // When no address comes back, the four geo fields keep their previous values,
                // which are null on the first call.
                if (addresses != null) {
                    if (addresses.size() > 0) {
                        Address fetchedAddress = addresses.get(0);
                        geocity = fetchedAddress.getLocality();
                        geostate = fetchedAddress.getAdminArea();
                        geocountry = fetchedAddress.getCountryName();
                        geopincode = fetchedAddress.getPostalCode();
                        // For any country other than India, city and state are replaced by a fixed
                        // marker string; country and postal code are kept as returned.
                        if (!"India".equalsIgnoreCase(geocountry)) {
                            geocity = "XyzAbc";
                            geostate = "XyzAbc";
                        }
                    }
                }

                // The same split as the deposit button's checks: "RpPay" goes straight to its own
                // request, and every other method first checks the UTR.
                if ("RpPay".equals(paymentType)) {
                    rushPayManualApi();
                } else {
                    testUtrApi();
                }
            }
        } catch (Exception ex) {
            // Any other exception, for example from the geocoder constructor or a number parse,
            // ends the flow here with no request sent and no message.
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When permission is granted, the deposit continues through getLocation. Otherwise, if the
        // system will still show the prompt, a dialog asks again. If not, the Ok button opens this
        // app's settings page and also asks for the permission again.
        if (requestCode == LOCATION_PERMISSIONS_REQUEST) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                    builder.setCancelable(false);
                    builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_20));
                    builder.setTitle("Location Permission");
                    builder.setMessage("Allow location permission");
                    builder.setPositiveButton("Ok", (dialogInterface, which) -> requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            LOCATION_PERMISSIONS_REQUEST));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                    builder.setCancelable(false);
                    builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_20));
                    builder.setTitle("Location Permission");
                    builder.setMessage("Allow location permission");
                    builder.setPositiveButton("Ok", (dialogInterface, which) -> {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    }


    /**
     * Checks the device settings for a high-accuracy request at a 5000 ms interval and a 2000 ms
     * fastest interval. setAlwaysShow asks for the dialog to be shown. Only RESOLUTION_REQUIRED is
     * acted on, by starting the system dialog under REQUEST_CHECK_SETTINGS. Other status codes,
     * and a successful check, end here with no further call.
     */
    private void enableGPS() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5 * 1000);
        locationRequest.setFastestInterval(2 * 1000);
        LocationSettingsRequest.Builder locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        locationSettingsRequest.setAlwaysShow(true);

        SettingsClient settingsClient = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> locationSettingResponse = settingsClient
                .checkLocationSettings(locationSettingsRequest.build());

        locationSettingResponse.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse result = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // The fragment's startIntentSenderForResult sends the result to
                                // this fragment's onActivityResult rather than only to the
                                // activity.
                                startIntentSenderForResult(resolvable.getResolution().getIntentSender(), REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Only an accepted settings dialog restarts the deposit. The 3000 ms delay runs on a Handler
     * created on the main thread, so getLocation runs there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // give the location providers time to start before reading the location
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLocation();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Left empty: coordinates come only from getLastKnownLocation or the saved preference, never
     * from an update.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * The server check of the UTR before the payment. It sends the UTR, dp_id and amount, and
     * passes the decrypted reply to testUtrApiResponse.
     */
    private void testUtrApi() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();

            Call<String> call = retroApi.testUtr(
                    MCrypt.bytesToHex(mcrypt.encrypt(getUtr())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(dp_id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(getAmount())).trim()
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String decrypted = new String(mcrypt.decrypt(response.body())).trim();

                            testUtrApiResponse(decrypted);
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
        } catch (Exception ignored) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * A "status" of 1 stops the deposit with the "invalid" toast. Any other integer goes on to
     * manualPaymentApi. A missing or non-integer "status" throws, and nothing further happens.
     */
    private void testUtrApiResponse(String body) {
        try {
            final JSONObject jsonObject = new JSONObject(body);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                Toast.makeText(getActivity(), "UTR number is invalid", Toast.LENGTH_SHORT).show();
            } else {

                manualPaymentApi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the video of the "Manual" flow. On success videoUrl becomes a fixed base address
     * followed by the response's "link". On failure or a parse error it stays null.
     */
    public void howToDepositVideosApi() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();

            Call<String> call = retroApi.howToDepositVideos(
                    MCrypt.bytesToHex(mcrypt.encrypt("Manual")).trim()
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String decrypted = new String(mcrypt.decrypt(response.body())).trim();

                            final JSONObject jsonObject = new JSONObject(decrypted);
                            videoUrl = "https://media-portal.example/" + jsonObject.getString("link");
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
        } catch (Exception ignored) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Its only effect here is the maximum length of the UTR field, set in
     * withdrawalLimitApiResponse.
     */
    private void withdrawalLimitApi() {
        viewDialoque.showDialog();
        Call<String> call = retroApi.withdrawalLimit();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        MCrypt mcrypt = new MCrypt();
                        withdrawalLimitApiResponse(new String(mcrypt.decrypt(response.body())).trim());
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

    private void withdrawalLimitApiResponse(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            JSONObject object = jsonObject.getJSONObject("data");
            // The limit replaces every other filter on etUtr. With "manualutrltd" 12, the field
            // accepts at most 12 characters, which is also the exact length the deposit button
            // requires.
            etUtr.setFilters(new InputFilter[]{new InputFilter.LengthFilter(object.getInt("manualutrltd"))});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows the user's wallet balance. onCreate finds the balance view, then builds the progress
 * dialog and the Retrofit API, and only then requests the balance, so lookUp and init must run
 * before getWalletApi. The stored employee id is encrypted with MCrypt and hex-encoded for the
 * request. The reply body is decrypted with the same instance, parsed as JSON and checked against
 * the device's MAC address. On code "200" its "data" string is shown. If a VPN is reported on, a
 * dialog that cannot be dismissed closes the app.
 */
package com.pritador.project.ls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wallet screen: it fetches the balance once in onCreate and has no refresh path.
 */
public class ActivityInstantDeposit extends BaseActivity {
    private TextView tvWallet;
    private RetroApi retroApi;
    private ViewDialoque viewDialoque;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_deposit_layout);
        getSupportActionBar().hide();

        lookUp();
        init();
        getWalletApi();

        // This check runs after the balance request is already queued, so that request can still
        // finish while the VPN dialog is up.
        if (Validations.isVpnEnabled(this)) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
            // setCancelable(false) blocks back and outside taps, so the Ok button is the only way
            // out, and it ends the process.
            alertDialogBuilder.setCancelable(false)
                    .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                    .setTitle("Vpn Enabled")
                    .setMessage("Vpn is enabled in your device. Please turn it off to using this app.")
                    .setPositiveButton("Ok", (dialogInterface, i) -> {
                        killProcess();
                    }).create().show();
        }
    }

    /**
     * Sends the user to the home screen, closes every activity in this task with finishAffinity,
     * then ends the process with System.exit(0).
     */
    private void killProcess() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        finishAffinity();
        System.exit(0);
    }

    /**
     * Click handler for the back control, bound by name from the layout; it just finishes this
     * activity.
     */
    public void back(View view) {
        ActivityInstantDeposit.this.finish();
    }

    private void lookUp() {
        tvWallet = findViewById(R.id.tvWallet);
    }

    private void init() {
        viewDialoque = new ViewDialoque(this);
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    /**
     * The dialog is shown before any work, and each path hides it: onResponse, onFailure, or the
     * outer catch if building the request throws.
     */
    private void getWalletApi() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            // The id is read with a null default, so a missing entry reaches encrypt as null; any
            // exception thrown before enqueue lands in the outer catch, which only hides the
            // dialog.
            String userId = Validations.getSharedPreferences(ActivityInstantDeposit.this).getString("sp_emp_id", null);
            String encUserId = MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim();
            retroApi.getWallet(encUserId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // Retrofit runs this callback on the main thread on Android, so the views
                        // can be touched here. The dialog is hidden first so it closes even if
                        // decryption or parsing throws.
                        viewDialoque.hideDialog();
                        // A non-2xx reply or an empty body is ignored silently, and the balance
                        // text keeps its layout value.
                        if (response.isSuccessful() && response.body() != null) {
                            byte[] decBytes = mcrypt.decrypt(response.body());
                            String decResponse = new String(decBytes).trim();
                            getWalletApiResponse(decResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(ActivityInstantDeposit.this);
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    private void getWalletApiResponse(String decResponse) {
        try {
            JSONObject jsonObject = new JSONObject(decResponse);
            // optString yields an empty string when "macid" is absent, so that case is compared
            // too. A mismatch posts the logout event, but parsing still goes on below.
            if (!jsonObject.optString("macid").equalsIgnoreCase(Validations.getMacAddress(this))) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }

            // optString turns a numeric 200 into "200", so the server may send the code either as
            // a number or as a string.
            if (jsonObject.optString("Code").equals("200")) {
                String bal = jsonObject.optString("data");
                tvWallet.setText(bal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

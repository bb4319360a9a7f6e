/*
 * Fetches the signed-in employee's wallet value from the server and shows it in a text view.
 * onCreate binds the view, builds the progress dialog and Retrofit API, then starts getWalletApi.
 * Its async callback decrypts the reply body and hands the text to getWalletApiResponse, which
 * parses the JSON and updates tvWallet. The order in onCreate matters because the request uses
 * viewDialoque and retroApi, and the reply writes to tvWallet.
 */
package com.pritador.project.ls;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityWithdrawal extends AppCompatActivity {

    private RetroApi retroApi;

    private ViewDialoque viewDialoque;

    private TextView tvWallet;

    /**
     * Closes the screen; it is public and takes a View so it can serve as a click handler.
     */
    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_layout);
        getSupportActionBar().hide();
        lookUp();
        init();
        getWalletApi();
    }


    private void lookUp() {
        tvWallet = findViewById(R.id.tvWallet);
    }

    private void init() {
        viewDialoque = new ViewDialoque(this);
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void getWalletApi() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            // The stored employee id is encrypted and passed through bytesToHex before it is sent.
            // If building the request throws, the outer catch only hides the dialog.
            String emp_id = Validations.getSharedPreferences(ActivityWithdrawal.this).getString("sp_emp_id", null);
            retroApi.getWallet(MCrypt.bytesToHex(mcrypt.encrypt(emp_id)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is hidden on every reply. Only a successful, non-null body
                    // reaches getWalletApiResponse, so other replies leave the wallet text
                    // unchanged.
                    viewDialoque.hideDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                getWalletApiResponse(new String(mcrypt.decrypt(response.body())).trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(ActivityWithdrawal.this);
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    private void getWalletApiResponse(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A macid that differs from this device's value posts a logout event, yet parsing
            // continues, so the wallet can still be shown.
            if (!jsonObject.optString("macid").equalsIgnoreCase(Validations.getMacAddress(this))){
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            // Code is compared as text, so only "200" displays data, which is shown as the raw
            // string.
            if (jsonObject.optString("Code").equals("200")) {
                String data = jsonObject.optString("data");
                tvWallet.setText(data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

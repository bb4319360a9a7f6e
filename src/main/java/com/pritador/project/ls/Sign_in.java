/*
 * Checks that mobile and password are not empty. It then encrypts them, with the MAC address and
 * Android id, as hex for the Retrofit login call and decrypts the reply. Code 200 saves the
 * profile and the typed password to the app preferences, opens ActivityDashboard and finishes this
 * screen.
 */
package com.pritador.project.ls;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user in with mobile number and password. A successful reply stores the user's
 * profile under the keys the other screens read and opens the dashboard.
 */
public class Sign_in extends AppCompatActivity {

    private TextInputEditText etMobile, etPassword;
    private MaterialButton mbSignIn;

    private ViewDialoque viewDialoque;
    private RetroApi retroApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        getSupportActionBar().hide();

        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        mbSignIn = findViewById(R.id.mbSignIn);

        viewDialoque = new ViewDialoque(this);
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);

        mbSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is trimmed; the password is sent exactly as typed, spaces
                // included.
                String mobile = etMobile.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (mobile.isEmpty()) {
                    Validations.showToast(Sign_in.this, "Please enter mobile number");
                } else if (password.isEmpty()) {
                    Validations.showToast(Sign_in.this, "Please enter password");
                } else {
                    loginApi(mobile, password);
                }
            }
        });
    }

    private void loginApi(String mobile, String password) {
        try {
            viewDialoque.showDialog();
            // The callback captures this same instance to decrypt the reply.
            MCrypt mCrypt = new MCrypt();
            // Each value is space-padded to whole 16-byte blocks before encryption, so a 10-digit
            // mobile becomes 16 bytes, or 32 hex characters. bytesToHex emits no spaces, so the
            // trim removes nothing.
            retroApi.login(MCrypt.bytesToHex(mCrypt.encrypt(mobile)).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(password)).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(Validations.getMacAddress(this))).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(Validations.getDeviceId(this))).trim())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            viewDialoque.hideDialog();
                            // A non-2xx reply or an empty body ends here: the dialog is hidden but
                            // no message is shown.
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    // decrypt returns the space-padded plain bytes, and trim
                                    // strips that padding before the JSON is parsed.
                                    loginApiResponse(new String(mCrypt.decrypt(response.body())).trim(), password);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            viewDialoque.hideDialog();
                            Validations.networkError(Sign_in.this);
                        }
                    });
        } catch (Exception e) {
            // An exception while encrypting or building the call only hides the dialog; no message
            // is shown.
            viewDialoque.hideDialog();
        }
    }

    /**
     * Code 200 stores the profile in "data" and opens the dashboard; any other code shows the
     * server's message.
     */
    private void loginApiResponse(String response, String password) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws if Code is missing or not numeric. The catch below swallows that and
            // leaves the user on this screen with no message.
            if (jsonObject.getInt("Code") == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                SharedPreferences.Editor editor = Validations.getSharedPreferences(this).edit();
                // id uses getString, so a missing id aborts the whole save. The other fields use
                // optString and get empty strings when missing. MainActivity reads sp_emp_id to
                // skip sign-in on later launches.
                editor.putString("sp_emp_id", data.getString("id"));
                editor.putString("sp_emp_name", data.optString("name"));
                editor.putString("sp_emp_last_name", data.optString("last_name"));
                editor.putString("sp_emp_contact", data.optString("contact"));
                editor.putString("sp_emp_contact_status", data.optString("contact_status"));
                editor.putString("sp_password", password);
                editor.putString("sp_emp_gender", data.optString("gender"));
                editor.putString("sp_address", data.optString("address"));
                editor.putString("sp_city", data.optString("city"));
                editor.putString("sp_emp_state", data.optString("state"));
                editor.putString("sp_postcode", data.optString("postcode"));
                editor.putString("sp_email_google", data.optString("email"));
                // apply writes to disk in the background, but the in-memory values are visible at
                // once to the dashboard started next.
                editor.apply();

                startActivity(new Intent(this, ActivityDashboard.class));
                finish();
            } else {
                Validations.showToast(this, jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lets a logged-in employee request a change to the bank details used for payouts. On open, it
 * sends the stored employee id to checkBankUpdateRequest. A reply with Code 203 fills the six
 * fields and locks them. A reply with Code 200 leaves the form editable and shows the submit
 * button and the KYC notice. Typing an 11-character IFSC starts a lookup that fills in the bank
 * name, and submitting runs isValidate before sending all six fields with the employee id. Every
 * request and reply passes through MCrypt, and the ViewDialoque progress dialog is shown before
 * each call and hidden when it returns, fails, or throws during setup.
 */
package com.pritador.project.ls;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityBankAccountChangeRequestForm extends BaseActivity {

    /**
     * These six inputs are filled either by the user or from a 203 status reply, which also
     * disables them.
     */
    private TextInputEditText txtName,txtAcNo,txtIfsc,txtBankName,txtUpiId,txtAadhaarNo;
    private MaterialButton btnBankAccountChangeRequestForm;
    private TextView tvKycVerifyAlertString;

    private ViewDialoque viewDialoque;
    private RetroApi retroApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bank_account_change_request_form);
        getSupportActionBar().hide();

        lookupView();

        setListener();

        // The status check starts only after lookupView has created viewDialoque and retroApi and
        // setListener has attached the IFSC watcher, so a 203 reply that sets the IFSC text also
        // fires that watcher.
        checkBankUpdateRequestApi();

    }

    /**
     * Builds a dialog from kyc_verify_alert_dialog that can't be cancelled; only its OK button
     * closes it, by dismissing the alertDialog instance assigned from builder.show().
     */
    private void showVerifyKycAlert() {


        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBankAccountChangeRequestForm.this);
        View dialogView = getLayoutInflater().inflate(R.layout.kyc_verify_alert_dialog, null);

        final TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(R.string.kyc_verify_alert_string);

        dialogView.findViewById(R.id.btnOk).setOnClickListener(v -> alertDialog.dismiss());

        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.create();

        alertDialog = builder.show();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Bound from the layout; nothing is sent unless isValidate passes every field.
     */
    public void pressSubmit(View view) {

        if (isValidate()) {

            changeBankAccountApi();
        }
    }

    private void lookupView() {
        txtName                 = findViewById(R.id.txtName);
        txtAcNo                 = findViewById(R.id.txtAcNo);
        txtIfsc                 = findViewById(R.id.txtIfsc);
        txtBankName             = findViewById(R.id.txtBankName);
        txtUpiId                = findViewById(R.id.txtUpiId);
        txtAadhaarNo            = findViewById(R.id.txtAadhaarNo);

        btnBankAccountChangeRequestForm = findViewById(R.id.btnBankAccountChangeRequestForm);
        tvKycVerifyAlertString          = findViewById(R.id.tvKycVerifyAlertString);

        // Fades the KYC notice from full opacity to 10% over 3 seconds, forever; with the default
        // restart mode each cycle jumps back to full opacity.
        AlphaAnimation animation1 =
                new AlphaAnimation(1, 0.1f);
        animation1.setDuration(3000);
        animation1.setFillAfter(true);
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setInterpolator(new AccelerateInterpolator());

        tvKycVerifyAlertString.startAnimation(animation1);

        viewDialoque = new ViewDialoque(this);

        // Both the dialog and the API client must exist before onCreate starts any request.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void setListener() {
        txtIfsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Look up the bank name once a full IFSC code is entered
                if (charSequence.toString().length() == 11){
                    // Fires only when the length becomes exactly 11, so a pasted 11-character code
                    // triggers it but typing a 12th character does not; text set from code counts
                    // too.
                    automaticBankNameCall();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Runs every check without stopping at the first failure, so each invalid field gets its own
     * message in one pass; for example, if the name and the IFSC both fail, check turns false at
     * the first and the IFSC is still checked.
     */
    boolean isValidate() {

        boolean check = Validations.hasTextLayout(txtName,"Please enter bank holder name");

        if (!Validations.isBankAc(txtAcNo,  true, "Please enter valid bank account number")) {
            check = false;
        }
        if (!Validations.isIFSC(txtIfsc, true, "Please enter valid IFSC code")) {
            check = false;
        }
        if (!Validations.hasTextLayout(txtBankName,"Please enter bank name")) {
            check = false;
        }
        if (!Validations.hasTextLayout(txtUpiId,"Enter Upi Id")) {
            check = false;
        }
        if (!Validations.hasTextLayout(txtAadhaarNo,"Enter Aadhaar Number")) {
            check = false;
        }
        return check;
    }

    private void automaticBankNameCall() {

        try {
            // Validates again because the watcher only checks length; an invalid code returns
            // before any dialog is shown or request is sent.
            if (!Validations.isIFSC(txtIfsc, true, "Please enter valid IFSC code")) {
                return;
            }

            viewDialoque.showDialog();

            MCrypt mCrypt = new MCrypt();

            String ifsc = txtIfsc.getText().toString().trim();
            // The IFSC is sent as the hex form of its MCrypt encryption, and the reply body is
            // decrypted with the same mCrypt instance.
            retroApi.automaticBankName(MCrypt.bytesToHex(mCrypt.encrypt(ifsc)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    viewDialoque.hideDialog();

                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // Any parse failure, or a missing data or bankname key, is only
                            // printed; the bank name stays as typed.
                            JSONObject jsonObject = new JSONObject(new String(mCrypt.decrypt(response.body())).trim());
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each non-empty bankname overwrites the field, so with several
                            // entries the last non-empty one wins; an empty array leaves the field
                            // unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String bankname = obj.getString("bankname");
                                if (!bankname.equals("")) {
                                    txtBankName.setText(bankname);
                                    // Runs the bank-name validation again now that the field has
                                    // text.
                                    Validations.hasTextLayout(txtBankName,"Please enter bank name");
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
                    // On a transport failure the dialog is hidden first, then
                    // Validations.networkError is called with this activity.
                    Validations.networkError(ActivityBankAccountChangeRequestForm.this);
                }
            });
        } catch (Exception e) {
            // Any exception while building the request, such as from encryption, only hides the
            // dialog; no message is shown.
            viewDialoque.hideDialog();
        }
    }

    private void checkBankUpdateRequestApi() {

        try {

            viewDialoque.showDialog();

            SharedPreferences sp = Validations.getSharedPreferences(this);

            // Defaults to null when no id is stored; if encryption then throws, the catch below
            // only hides the dialog.
            String emp_id = sp.getString("sp_emp_id", null);

            MCrypt mCrypt = new MCrypt();

            retroApi.checkBankUpdateRequest(MCrypt.bytesToHex(mCrypt.encrypt(emp_id)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    viewDialoque.hideDialog();

                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String encodeData = response.body().trim();
                            // The body is trimmed before and after decryption, then handed on as
                            // JSON text.
                            String decodeData = new String(mCrypt.decrypt(encodeData)).trim();

                            checkBankUpdateRequestApiResponse(decodeData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    viewDialoque.hideDialog();
                    Validations.networkError(ActivityBankAccountChangeRequestForm.this);
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    private void checkBankUpdateRequestApiResponse(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);

            // Code 203 means a request is already on record: the stored details are shown
            // read-only and the submit button is not made visible in this branch. Any code other
            // than 203 or 200 changes nothing.
            if (jsonObject.getInt("Code") == 203) {

                txtName.setText(jsonObject.getString("account_holder_name"));
                txtName.setEnabled(false);
                txtAcNo.setText(jsonObject.getString("account_number"));
                txtAcNo.setEnabled(false);
                // Setting the IFSC text fires the watcher, so an 11-character code also starts the
                // bank-name lookup.
                txtIfsc.setText(jsonObject.getString("ifsc_code"));
                txtIfsc.setEnabled(false);
                txtBankName.setText(jsonObject.getString("bank_name"));
                txtBankName.setEnabled(false);
                txtUpiId.setText(jsonObject.getString("upiid"));
                txtUpiId.setEnabled(false);
                txtAadhaarNo.setText(jsonObject.getString("adharnumber"));
                txtAadhaarNo.setEnabled(false);

                new MaterialAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                        .setTitle("Bank Account Change Request Form")
                        .setMessage(jsonObject.getString("message"))
                        .setPositiveButton("Ok", (dialog, which) -> {
                            try {
                                dialog.dismiss();
                                // After the dialog closes, the same server message stays on screen
                                // in red as the KYC notice.
                                tvKycVerifyAlertString.setVisibility(View.VISIBLE);
                                tvKycVerifyAlertString.setText(jsonObject.getString("message"));
                                tvKycVerifyAlertString.setTextColor(Color.RED);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .create()
                        .show();
            }else if (jsonObject.getInt("Code") == 200){
                // Code 200 means the form may be filled in: about 100 ms later on the main looper
                // the KYC alert opens and the submit button and notice appear.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showVerifyKycAlert();
                        btnBankAccountChangeRequestForm.setVisibility(View.VISIBLE);
                        tvKycVerifyAlertString.setVisibility(View.VISIBLE);
                    }
                },100);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeBankAccountApi() {

        try {
            viewDialoque.showDialog();

            SharedPreferences sp = Validations.getSharedPreferences(this);
            String emp_id = sp.getString("sp_emp_id", null);
            MCrypt mCrypt = new MCrypt();
            // Arguments are positional: employee id, holder name, account number, IFSC, bank name,
            // UPI id, Aadhaar number. Each is trimmed, encrypted and hex-encoded, and the hex is
            // trimmed again.
            retroApi.changeBankAccount(MCrypt.bytesToHex(mCrypt.encrypt(emp_id)).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(txtName.getText().toString().trim()) ).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(txtAcNo.getText().toString().trim()) ).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(txtIfsc.getText().toString().trim()) ).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(txtBankName.getText().toString().trim()) ).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(txtUpiId.getText().toString().trim()) ).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(txtAadhaarNo.getText().toString().trim()) ).trim())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                            viewDialoque.hideDialog();

                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    String encodeData = response.body().trim();
                                    String desData = new String(mCrypt.decrypt(encodeData)).trim();

                                    changeBankAccountApiResponse(desData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                            viewDialoque.hideDialog();
                            Validations.networkError(ActivityBankAccountChangeRequestForm.this);
                        }
                    });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    private void changeBankAccountApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A different device id means the session is no longer valid here
            String macid = jsonObject.optString("macid");
            // Runs before the Code check, so a mismatch posts the logout event even on a 200
            // reply.
            if (!macid.equalsIgnoreCase(Validations.getMacAddress(ActivityBankAccountChangeRequestForm.this))) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }

            // Only a 200 reply gets feedback; other codes are dropped without any message.
            if (jsonObject.getInt("Code") == 200) {
                new MaterialAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                        .setTitle("Bank Account Change Request Form")
                        .setMessage(jsonObject.optString("message"))
                        .setPositiveButton("Ok", (dialog, which) -> {
                            Intent intent = new Intent(this, ActivityDashboard.class);
                            // CLEAR_TOP with NEW_TASK opens the dashboard and, if a dashboard is
                            // already in the task, removes the activities above it, this form
                            // included.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        })
                        .create()
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

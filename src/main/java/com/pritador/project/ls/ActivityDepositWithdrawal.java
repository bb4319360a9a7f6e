/*
 * Shows the employee's wallet balance above Deposit and Withdrawal tabs. onCreate reads the
 * employee id and builds the views, then sets up the two-page pager unless a VPN is detected. The
 * pager is cut to Deposit alone when the hide_withdraw extra is true. Every onResume fetches the
 * balance again through the MCrypt-encoded getWallet call, shows it, and caches a valid value
 * under sp_wallet. A WithdrawCloseEvent delivered on the main thread also cuts the pager to one
 * page.
 */
package com.pritador.project.ls;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityDepositWithdrawal extends BaseActivity {

    private ImageView img_back;
    private TextView txt_wallet_amount;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ViewPagerAdapterDepositWithdrawal adapter;

    private String dp_id;
    private ViewDialoque viewDialoque;
    private RetroApi retroApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_withdrawal_layout);
        getSupportActionBar().hide();

        findViewById();
        initField();
        setListener();

        // With a VPN on, the pager is never built and the only way forward is the OK button, which
        // ends the app; onResume still requests the wallet.
        if (Validations.isVpnEnabled(this)) {
            new MaterialAlertDialogBuilder(this)
                    .setCancelable(false)
                    .setIcon(getResources().getDrawable(R.drawable.ic_warning_20))
                    .setTitle("Vpn Enabled")
                    .setMessage("Vpn is enabled in your device. Please turn it off to using this app.")
                    .setPositiveButton("Ok", (dialog1, which) -> killProcess())
                    .create()
                    .show();
        } else {

            setUpViewPagerAdapter();

            // Both pages are added first, so setPageCount(1) leaves only Deposit, the first one
            // added.
            if (getIntent().getBooleanExtra("hide_withdraw", false))
            {
                adapter.setPageCount(1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void killProcess() {

        // Goes to the home screen, finishes every activity in this task's affinity, then
        // System.exit(0) ends the process.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finishAffinity();
        System.exit(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, not just the first start, so the balance
        // refreshes after leaving and coming back; the id comes from initField in onCreate.
        getWallet(dp_id);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Takes effect only while this object is registered with EventBus; it then drops Withdrawal
     * the same way the hide_withdraw extra does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWithdrawCloseEvent(WithdrawCloseEvent event)
    {
        adapter.setPageCount(1);
        adapter.notifyDataSetChanged();
    }

    private void findViewById() {
        img_back = findViewById(R.id.img_back);
        txt_wallet_amount = findViewById(R.id.txt_wallet_amount);
        tabLayout = findViewById(R.id.tablayout_reports);
        viewPager = findViewById(R.id.viewpager_reports);
    }

    private void initField() {

        SharedPreferences sp = Validations.getSharedPreferences(this);

        // Null when no id is stored; getWallet then skips the request if Validations.isValidString
        // rejects it.
        dp_id = sp.getString("sp_emp_id", null);

        viewDialoque = new ViewDialoque(this);

        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void setListener() {
        img_back.setOnClickListener(v -> finish());
    }

    private void getWallet(String emp_id) {
        if (Validations.isValidString(emp_id)) {
            try {
                initCallWallet(emp_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initCallWallet(String empId) {

        try {
            viewDialoque.showDialog();

            MCrypt mCrypt = new MCrypt();

            retroApi.getWallet(MCrypt.bytesToHex(mCrypt.encrypt(empId)).trim()).enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    viewDialoque.hideDialog();

                    if (response.isSuccessful() && response.body() != null) {
                        String encodeData = response.body();
                        try {
                            // Decrypted with the same instance that encrypted the id.
                            String decodeData = new String(mCrypt.decrypt(encodeData)).trim();
                            wallet(decodeData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    viewDialoque.hideDialog();
                    Validations.networkError(ActivityDepositWithdrawal.this);
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    private void wallet(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String macid = jsonObject.optString("macid");
            // Checked on every reply before the Code, so a mismatch posts CheckSessionLogoutEvent
            // even with a 200.
            if (!macid.equalsIgnoreCase(Validations.getMacAddress(ActivityDepositWithdrawal.this))){
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }

            // Read as a string, so both the number 200 and the text "200" match, because optString
            // turns 200 into "200".
            String code = jsonObject.optString("Code");
            if (code.equals("200")) {
                sendToWallet(jsonObject.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendToWallet(String data) {
        // The label is set before the check, so an unusable value is still shown, while only a
        // valid one is cached under sp_wallet.
        txt_wallet_amount.setText(data);
        if (Validations.isValidString(data)) {

            SharedPreferences sp = Validations.getSharedPreferences(this);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sp_wallet", data);
            editor.apply();
        } else {
            Toast.makeText(this, "Wallet Balance not Found!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpViewPagerAdapter() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            adapter = new ViewPagerAdapterDepositWithdrawal(
                    Objects.requireNonNull(getSupportFragmentManager())
            );
        }

        adapter.addPage("Deposit");
        adapter.addPage("Withdrawal");

        adapter.notifyDataSetChanged();

        // A limit of 2 keeps both pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}

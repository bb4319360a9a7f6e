/*
 * Shows a paged list of lottery "win" records for a chosen date range. onCreateView builds the API
 * client, binds the views and wires listeners, in that order, since the listeners touch views
 * bound in initComponent. Previous, Next and the search icon set requestedOffset and call
 * lotteryHistoryApi, which sends encrypted parameters and passes the decrypted reply to
 * lotteryHistoryApiResponse. That method fills the list, toggles the paging buttons and commits
 * requestedOffset into offset. No request is made when the view is created, so the list stays
 * empty until the search icon or a paging button is tapped.
 */
package com.pritador.project.ls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritador.project.ls.pojo.LotteryHistoryModel;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LotteryWinFragment extends Fragment {

    private RecyclerView rvLotteryTransaction;
    private TextView info_tv;
    private ViewDialoque viewDialoque;
    private RetroApi retroApi;
    private Button btnPrevious,btnNext;
    /**
     * Start row of the page on screen, changed only in lotteryHistoryApiResponse once a reply has
     * been parsed, so a failed request leaves it on the last good page.
     */
    private int offset=0;
    /** The start row asked for; it becomes offset once its page has loaded. */
    private int requestedOffset=0;
    private TextView tvFromDate,tvToDate;
    private CalendarView cvFromDate,cvToDate;
    private ImageView ivSearch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lottery_fragment_layout, container, false);
        initialize();
        initComponent(rootView);
        setListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets retroApi, which lotteryHistoryApi needs, so this must run before any listener can fire.
     */
    private void initialize() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lottery-service.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }
    private void setListener() {
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages hold 10 rows, so from offset 20 this asks for row 10; it steps from the
                // loaded offset, so repeated taps during a slow request ask for the same page
                // rather than moving further.
                requestedOffset = offset - 10;
                lotteryHistoryApi ();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestedOffset = offset + 10;
                lotteryHistoryApi ();
            }
        });
        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one calendar is shown at a time, and the empty-list label is hidden while a
                // date is being picked.
                cvToDate.setVisibility(View.GONE);
                info_tv.setVisibility(View.GONE);
                cvFromDate.setVisibility(View.VISIBLE);
            }
        });
        tvToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvFromDate.setVisibility(View.GONE);
                info_tv.setVisibility(View.GONE);
                cvToDate.setVisibility(View.VISIBLE);
            }
        });
        cvFromDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based, so month 0 and day 5 become "-01-05" after
                // the year; this matches the yyyy-MM-dd text set in initComponent, so both paths
                // send the same format.
                String date = String.valueOf(year) + "-" + String.format(Locale.US, "%02d", (month + 1)) + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                tvFromDate.setText(date);
                cvFromDate.setVisibility(View.GONE);
            }
        });
        cvToDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                String date = String.valueOf(year) + "-" + String.format(Locale.US, "%02d", (month+1)) + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                tvToDate.setText(date);
                cvToDate.setVisibility(View.GONE);
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvFromDate.setVisibility(View.GONE);
                cvToDate.setVisibility(View.GONE);
                // A new search always starts again at the first page.
                requestedOffset=0;
                lotteryHistoryApi ();
            }
        });
    }

    private void initComponent(View view) {
        rvLotteryTransaction = view.findViewById(R.id.rvLotteryTransaction);
        info_tv = view.findViewById(R.id.tvLotteryLoad);
        viewDialoque = new ViewDialoque(getActivity ());
        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        // Both dates start as today, formatted with Locale.US so the digits are ASCII.
        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = dateFormat.format(today);
        tvFromDate.setText(currentDate);
        tvToDate.setText(currentDate);
        cvFromDate = view.findViewById(R.id.cvFromDate);
        cvFromDate.setVisibility(View.GONE);
        cvToDate = view.findViewById(R.id.cvToDate);
        cvToDate.setVisibility(View.GONE);
        ivSearch = view.findViewById(R.id.ivSearch);
    }

    /**
     * Shows the progress dialog, then sends six values, each encrypted with MCrypt and
     * hex-encoded: the id stored under "sp_emp_id", the type "win", requestedOffset, a page size
     * of 10 and the two date texts. The same MCrypt instance decrypts the reply body. Every path
     * hides the dialog: success, HTTP failure, network failure and an exception while building the
     * request.
     */
    private void lotteryHistoryApi () {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(getActivity ());
            final String Id = sp.getString("sp_emp_id", null);
            final MCrypt mcrypt = new MCrypt();
            retroApi.lotteryHistory(
                    MCrypt.bytesToHex(mcrypt.encrypt(Id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt("win")).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(requestedOffset))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(10))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvFromDate.getText().toString())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvToDate.getText().toString())).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    viewDialoque.hideDialog();
                    // An unsuccessful status or empty body only hides the dialog: the list and
                    // offset stay as they were.
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            lotteryHistoryApiResponse(new String(mcrypt.decrypt(response.body())).trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(getActivity ());
                }
            });
        } catch (Exception ignored) {
            viewDialoque.hideDialog();
        }
    }
    /**
     * Parses the decrypted reply. A JSONException, such as a missing "data" array or a row lacking
     * one of the five keys read below, aborts the whole page before offset, the buttons or the
     * list change.
     */
    private void lotteryHistoryApiResponse(final String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // A "macid" that does not match the device's address, ignoring case, posts a logout
            // event, but the page is still parsed and shown.
            if (!jsonObj.optString("macid").equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            JSONArray jsonArray = jsonObj.getJSONArray("data");

            final ArrayList <LotteryHistoryModel> winArrayList = new ArrayList <> ();
            for (int i = 0; i < jsonArray.length(); i++) {
                LotteryHistoryModel winTransactionModel = new LotteryHistoryModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                winTransactionModel.setDate (jsonObject.getString ("date"));
                winTransactionModel.setTime(jsonObject.getString ("created"));
                winTransactionModel.setAmount(jsonObject.getString ("amount"));
                winTransactionModel.setReason(jsonObject.getString ("reason"));
                winTransactionModel.setTransactionId(jsonObject.getString ("transactionId"));

                winArrayList.add(winTransactionModel);
            }

            // The requested page becomes current only here, after every row has been read.
            offset = requestedOffset;
            // A full page of 10 means more rows may exist, so Next is shown. With offset 20 and 4
            // rows, Previous shows and Next hides. A last page of exactly 10 still shows Next, and
            // tapping it yields an empty page.
            if(winArrayList.size () >= 10){
                if(offset > 0) {
                    btnPrevious.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                } else {
                    btnPrevious.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            } else {
                if(offset > 0) {
                    btnPrevious.setVisibility(View.VISIBLE);
                } else {
                    btnPrevious.setVisibility(View.GONE);
                }
                btnNext.setVisibility(View.GONE);
            }
            // Both branches install a new adapter, so an empty reply also clears the old rows;
            // only the label's visibility differs.
            if(winArrayList.size () > 0){
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity ());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvLotteryTransaction.setLayoutManager(layoutManager);
                LotteryHistoryAdapter adapter = new LotteryHistoryAdapter(getActivity (), winArrayList, "Win");
                adapter.notifyDataSetChanged();
                rvLotteryTransaction.setAdapter(adapter);
                info_tv.setVisibility(View.GONE);
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity ());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvLotteryTransaction.setLayoutManager(layoutManager);
                LotteryHistoryAdapter adapter = new LotteryHistoryAdapter(getActivity (), winArrayList, "Win");
                adapter.notifyDataSetChanged();
                rvLotteryTransaction.setAdapter(adapter);
                info_tv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

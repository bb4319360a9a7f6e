/*
 * Lists the user's own lottery bids, requested with type "bet", one page of 10 rows at a time
 * between a from and a to date. The listeners set requestedOffset or the dates and call
 * lotteryHistoryApi. That method encrypts the employee id, type, paging values and dates with
 * MCrypt, sends them via RetroApi.lotteryHistory and decrypts the reply. lotteryHistoryApiResponse
 * then checks the session's macid, builds LotteryHistoryModel rows, commits requestedOffset into
 * offset and refreshes the list and the Previous/Next buttons. No request is made until the user
 * taps Search, Previous or Next.
 */
package com.pritador.project.ls;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LotteryMyBidFragment extends Fragment {

    private RecyclerView rvLotteryTransaction;
    private ViewDialoque viewDialoque;
    private TextView info_tv;
    private RetroApi retroApi;
    private TextView tvFromDate, tvToDate;
    private CalendarView cvFromDate, cvToDate;
    private ImageView ivSearch;

    /**
     * Offset of the rows currently displayed. It is left alone when a request fails or its reply
     * cannot be parsed.
     */
    private int offset = 0;
    /** The start row asked for; it becomes offset once its page has loaded. */
    private int requestedOffset = 0;
    private Button btnPrevious, btnNext;


    public LotteryMyBidFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lottery_fragment_layout, container, false);
        // Views are looked up before setListener attaches listeners to them. retroApi only has to
        // exist before the first tap triggers a fetch.
        initComponent(view);
        initialize();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialize() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://app-server.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient);

        Retrofit retrofit = builder.build();
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void setListener() {

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the page 10 rows earlier than the one shown; offset 30 requests rows
                // from 20.
                requestedOffset = offset - 10;
                lotteryHistoryApi();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the page 10 rows later; offset 0 requests rows from 10.
                requestedOffset = offset + 10;
                lotteryHistoryApi();
            }
        });

        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only the from-date calendar and hides the empty-list message while it is
                // shown.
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
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // The month from CalendarView is zero-based, hence month + 1. Month 11, day 9
                // formats as year-12-09.
                String sDate = year + "-" + String.format(Locale.US,"%02d",month + 1) + "-" + String.format(Locale.US,"%02d",dayOfMonth);
                tvFromDate.setText(""+sDate);
                // The calendar closes once a day is chosen; Search must be tapped to reload with
                // the new date.
                cvFromDate.setVisibility(View.GONE);
            }
        });

        cvToDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                String sDate = year + "-" + String.format(Locale.US,"%02d",month + 1) + "-" + String.format(Locale.US,"%02d",dayOfMonth);
                tvToDate.setText(""+sDate);
                cvToDate.setVisibility(View.GONE);
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvFromDate.setVisibility(View.GONE);
                cvToDate.setVisibility(View.GONE);
                // Search clears paging so the filtered results start at row 0.
                requestedOffset = 0;
                lotteryHistoryApi();
            }
        });
    }

    private void initComponent(View view) {
        rvLotteryTransaction = view.findViewById(R.id.rvLotteryTransaction);
        info_tv = view.findViewById(R.id.tvLotteryLoad);
        viewDialoque = new ViewDialoque(getActivity());
        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        // Today's date fills both fields in the yyyy-MM-dd form that the calendar listeners also
        // produce.
        Date calenderDate = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String cDate = dateFormat.format(calenderDate);
        tvFromDate.setText(cDate);
        tvToDate.setText(cDate);
        cvFromDate = view.findViewById(R.id.cvFromDate);
        cvFromDate.setVisibility(View.GONE);
        cvToDate = view.findViewById(R.id.cvToDate);
        cvToDate.setVisibility(View.GONE);
        ivSearch = view.findViewById(R.id.ivSearch);
    }

    /**
     * Builds and queues one encrypted history request. The progress dialog opened here is closed
     * in onResponse, in onFailure, or in the catch block when preparing the request throws.
     */
    private void lotteryHistoryApi() {
        try {
            viewDialoque.showDialog();
            // Returns null if sp_emp_id was never saved.
            String et_id = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id",null);
            final MCrypt mcrypt = new MCrypt();
            String user_id = MCrypt.bytesToHex(mcrypt.encrypt(et_id)).trim();
            // "bet" is the type value that selects this fragment's list; every other request value
            // is built the same way as in the loss list.
            String type = MCrypt.bytesToHex(mcrypt.encrypt("bet")).trim();
            String offset_start = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(requestedOffset))).trim();
            // The 10 rows asked for per page match the step of the paging buttons and the
            // full-page check that shows Next.
            String offset_increment = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(10))).trim();
            String start_date = MCrypt.bytesToHex(mcrypt.encrypt(tvFromDate.getText().toString())).trim();
            String end_date = MCrypt.bytesToHex(mcrypt.encrypt(tvToDate.getText().toString())).trim();

            retroApi.lotteryHistory(user_id, type, offset_start, offset_increment, start_date, end_date).enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    viewDialoque.hideDialog();
                    // Only a successful status with a non-null body is processed; any other reply
                    // changes nothing on screen.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // The reply body is decrypted with the same MCrypt instance that
                                // encrypted the request, and the result is trimmed before parsing.
                                lotteryHistoryApiResponse(new String(mcrypt.decrypt(response.body())).trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(getActivity());
                }
            });
        } catch (Exception e) {
            // Encryption or the preferences lookup threw, so nothing was queued and the dialog
            // would otherwise stay open.
            viewDialoque.hideDialog();
        }
    }

    /**
     * Turns the decrypted reply into rows, paging state and visible buttons. If any JSONException
     * occurs before offset is assigned, the previous page, offset and buttons are kept.
     */
    private void lotteryHistoryApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A macid that does not match the device MAC (case ignored) triggers a
            // CheckSessionLogoutEvent, but the rows in this reply are still displayed.
            if(!jsonObject.optString("macid").equalsIgnoreCase(Validations.getMacAddress(getActivity()))){
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            ArrayList<LotteryHistoryModel> mData = new ArrayList<>();
            LotteryHistoryModel data;
            // Every row must contain date, created, amount, reason and transactionId. If any is
            // missing, getString throws and no row from this reply is shown.
            for (int i=0;i<jsonArray.length();i++){
                data = new LotteryHistoryModel();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                data.setDate(jsonObject1.getString("date"));
                data.setTime(jsonObject1.getString("created"));
                data.setAmount(jsonObject1.getString("amount"));
                data.setReason(jsonObject1.getString("reason"));
                data.setTransactionId(jsonObject1.getString("transactionId"));
                mData.add(data);
            }
            offset = requestedOffset;
            // Next appears only when at least 10 rows came back; Previous appears whenever offset
            // is past 0. Offset 20 with 10 rows shows both, and offset 0 with 3 rows shows
            // neither.
            if (mData.size() >= 10) {
                if (offset > 0) {
                    btnPrevious.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                } else {
                    btnPrevious.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            } else {
                if (offset > 0) {
                    btnPrevious.setVisibility(View.VISIBLE);
                } else {
                    btnPrevious.setVisibility(View.GONE);
                }
                btnNext.setVisibility(View.GONE);
            }

            // The adapter is replaced in both cases so stale rows never remain. The empty-list
            // message is shown only when no rows came back.
            if (mData.size() > 0) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                rvLotteryTransaction.setLayoutManager(mLayoutManager);
                LotteryHistoryAdapter adapter = new LotteryHistoryAdapter(getActivity(), mData, "My Bid");
                adapter.notifyDataSetChanged();
                rvLotteryTransaction.setAdapter(adapter);
                info_tv.setVisibility(View.GONE);
            } else {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                rvLotteryTransaction.setLayoutManager(mLayoutManager);
                LotteryHistoryAdapter adapter = new LotteryHistoryAdapter(getActivity(), mData, "My Bid");
                adapter.notifyDataSetChanged();
                rvLotteryTransaction.setAdapter(adapter);
                info_tv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a paged list of exchange history rows for the signed-in user between two chosen dates, ten
 * rows per request. onCreateView runs initialize, initComponent and then setListener. initialize
 * builds the RetroApi client, initComponent finds the views and puts today's date in both date
 * fields, and setListener adds the click handlers. The search icon, Previous and Next each set
 * requestedOffset and call exchangeHistoryApi. That method sends the user id, the fixed kind
 * "los", the offset, the page size and both dates, each passed through MCrypt. The decrypted reply
 * goes to exchangeHistoryApiResponse, which builds the rows, commits offset and picks which paging
 * buttons show.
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
import com.pritador.project.ls.pojo.ExchangeHistoryModel;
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

/**
 * No request is sent until the search icon or a paging button is clicked, because neither
 * onCreateView nor onResume loads anything.
 */
public class ExchangeLossFragment extends Fragment {

    private RecyclerView rvExchangeTransaction;
    /**
     * Shown when each request starts and hidden in each outcome: reply, transport failure, or an
     * exception while building the call.
     */
    private ViewDialoque viewDialoque;
    private TextView info_tv;
    private RetroApi retroApi;
    private Button btnPrevious, btnNext;
    private TextView tvFromDate, tvToDate;
    private CalendarView cvFromDate, cvToDate;
    /**
     * Start row of the page on screen. Only exchangeHistoryApiResponse changes it, after a page
     * has parsed, so a failed reply leaves it alone and Previous or Next still step from the last
     * page shown.
     */
    private int offset=0;
    /** The start row asked for; it becomes offset once its page has loaded. */
    private int requestedOffset=0;
    private ImageView ivSearch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.exchange_fragment_layout, container, false);
        initialize();
        initComponent(view);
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
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        // Every request made by this fragment goes through the RetroApi created from
        // SSLPinning.getRetrofit().
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);

    }

    private void setListener() {
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page of 10 from the page shown, so offset 20 asks for rows from
                // 10; offset itself is updated only once that reply parses.
                requestedOffset = offset - 10;
                exchangeHistoryApi();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestedOffset = offset + 10;
                exchangeHistoryApi();
            }
        });
        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the From calendar closes the To calendar and hides the empty-list
                // message, so at most one calendar is open.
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
                // CalendarView months start at 0, so 1 is added, and month and day are zero-padded
                // to match the yyyy-MM-dd text from initComponent; for example, month 0 and day 5
                // give "-01-05" after the year. The calendar closes after a pick.
                @SuppressLint("DefaultLocale") final String selectedDate = year + "-" + String.format(Locale.US, "%02d",(month+1)) + "-" + String.format(Locale.US, "%02d",dayOfMonth);
                tvFromDate.setText(selectedDate);
                cvFromDate.setVisibility(View.GONE);
            }
        });
        cvToDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                @SuppressLint("DefaultLocale") final String selectedDate = year + "-" + String.format(Locale.US, "%02d",(month+1)) + "-" + String.format(Locale.US, "%02d",dayOfMonth);
                // The To date is built the same way, and exchangeHistoryApi sends this text as it
                // is.
                tvToDate.setText(selectedDate);
                cvToDate.setVisibility(View.GONE);
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvFromDate.setVisibility(View.GONE);
                cvToDate.setVisibility(View.GONE);
                // A new search closes any open calendar and starts again from row 0 with the dates
                // now shown.
                requestedOffset=0;
                exchangeHistoryApi();
            }
        });
    }

    private void initComponent(View view) {
        rvExchangeTransaction = view.findViewById(R.id.rvExchangeTransaction);
        info_tv = view.findViewById(R.id.tvExchangeLoad);
        viewDialoque = new ViewDialoque(getActivity());
        btnPrevious=view.findViewById(R.id.btnPrevious);
        btnNext=view.findViewById(R.id.btnNext);
        tvFromDate=view.findViewById(R.id.tvFromDate);
        tvToDate=view.findViewById(R.id.tvToDate);
        // Both fields start at today's date in yyyy-MM-dd, so a search before any pick sends today
        // as both the from and the to date.
        final Date date = new Date();
        final SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final String finalTime = newFormat.format(date);
        tvFromDate.setText(finalTime);
        tvToDate.setText(finalTime);
        cvFromDate=view.findViewById(R.id.cvFromDate);
        cvFromDate.setVisibility(View.GONE);
        cvToDate=view.findViewById(R.id.cvToDate);
        cvToDate.setVisibility(View.GONE);
        ivSearch=view.findViewById(R.id.ivSearch);
    }

    private void exchangeHistoryApi() {
        try {
            viewDialoque.showDialog();
            // The stored "sp_emp_id" value, or null when none is saved, is passed straight to
            // encrypt.
            String user_id = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id", null);
            // The same MCrypt instance encrypts the arguments and, inside onResponse, decrypts the
            // reply.
            final MCrypt mcrypt = new MCrypt();
            // The arguments are, in order: user id, "los", requestedOffset, page size 10, from
            // date and to date, each encrypted, turned to hex and trimmed. This 10 is the same
            // size the paging buttons step by and the full-page test checks.
            final Call<String> call = retroApi.exchangeHistory(
                    MCrypt.bytesToHex(mcrypt.encrypt(user_id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt("los")).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(requestedOffset))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(10))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvFromDate.getText().toString())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvToDate.getText().toString())).trim());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    viewDialoque.hideDialog();
                    // A non-success status or a null body only hides the dialog, so the list and
                    // offset stay as they were.
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            exchangeHistoryApiResponse(new String(mcrypt.decrypt(response.body())).trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    viewDialoque.hideDialog();
                    // A transport failure shows Validations.networkError and leaves offset as it
                    // was, so a retry steps from the same page.
                    Validations.networkError(getActivity());
                }
            });
        } catch (Exception e) {
            // An exception while preparing the call hides the dialog without any message.
            viewDialoque.hideDialog();
        }

    }

    /**
     * Each row in "data" needs all twelve keys read below, because a missing key makes getString
     * throw and the whole page is dropped.
     */
    private void exchangeHistoryApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If "macid" differs from this device's address, ignoring case,
            // CheckSessionLogoutEvent is posted on the default EventBus, but the method still goes
            // on to show the rows.
            if(!jsonObject.optString("macid").equalsIgnoreCase(Validations.getMacAddress(getActivity()))){
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            // A missing or non-array "data" throws here, which skips the offset update and all
            // view changes.
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            ExchangeHistoryModel exchangeHistoryModel;
            ArrayList<ExchangeHistoryModel> exchangeHistoryModelArrayList = new ArrayList<>();
            for (int i = 0; i <jsonArray.length(); i++) {
                exchangeHistoryModel=new ExchangeHistoryModel();
                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                // getString turns numeric JSON values into text. Note that "amount" feeds
                // setPayableAmount and "created" feeds setBetTime.
                exchangeHistoryModel.setBetDate(jsonObject1.getString("bet_date"));
                exchangeHistoryModel.setMarketId(jsonObject1.getString("marketId"));
                exchangeHistoryModel.setPayableAmount(jsonObject1.getString("amount"));
                exchangeHistoryModel.setTransactionType(jsonObject1.getString("transactionType"));
                exchangeHistoryModel.setTransactionId(jsonObject1.getString("transactionId"));
                exchangeHistoryModel.setBetTime(jsonObject1.getString("created"));
                exchangeHistoryModel.setRun(jsonObject1.getString("run"));
                exchangeHistoryModel.setMarketName(jsonObject1.getString("marketName"));
                exchangeHistoryModel.setRate(jsonObject1.getString("rate"));
                exchangeHistoryModel.setRunnerName(jsonObject1.getString("runnerName"));
                exchangeHistoryModel.setStake(jsonObject1.getString("stake"));
                exchangeHistoryModel.setBetType(jsonObject1.getString("betType"));
                exchangeHistoryModelArrayList.add(exchangeHistoryModel);
            }
            offset = requestedOffset;
            // Ten or more rows show Next, and Previous shows whenever offset is above 0. For
            // example, 10 rows at offset 0 hide Previous and show Next, while 4 rows at offset 20
            // show Previous and hide Next. If the last page is exactly 10 rows, Next still shows,
            // so one click may load an empty page.
            if(exchangeHistoryModelArrayList.size()>=10){
                if(offset>0){
                    btnPrevious.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                }
                else {
                    btnPrevious.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            }else {
                if(offset>0){
                    btnPrevious.setVisibility(View.VISIBLE);
                } else {
                    btnPrevious.setVisibility(View.GONE);
                }
                btnNext.setVisibility(View.GONE);
            }
            // Both branches set a fresh adapter, even for an empty list, so the previous page's
            // rows are cleared; they differ only in info_tv. The adapter gets the tag "loss".
            if (exchangeHistoryModelArrayList.size() > 0) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                rvExchangeTransaction.setLayoutManager(mLayoutManager);
                ExchangeHistoryAdapter exchangeHistoryAdapter = new ExchangeHistoryAdapter(getActivity(), exchangeHistoryModelArrayList, "loss");
                exchangeHistoryAdapter.notifyDataSetChanged();
                rvExchangeTransaction.setAdapter(exchangeHistoryAdapter);
                info_tv.setVisibility(View.GONE);
            } else {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                rvExchangeTransaction.setLayoutManager(mLayoutManager);
                ExchangeHistoryAdapter exchangeHistoryAdapter = new ExchangeHistoryAdapter(getActivity(), exchangeHistoryModelArrayList, "loss");
                exchangeHistoryAdapter.notifyDataSetChanged();
                rvExchangeTransaction.setAdapter(exchangeHistoryAdapter);
                info_tv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Bad JSON leaves the list, buttons and offset from the last good page.
            e.printStackTrace();
        }
    }

}

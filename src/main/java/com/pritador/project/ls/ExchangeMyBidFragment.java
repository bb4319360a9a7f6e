/*
 * Shows a paged list of exchange history rows for the signed-in user between two chosen dates, ten
 * rows per request. onCreateView runs initialize, initComponent and then setListener. initialize
 * creates RetroApi, initComponent binds the views and sets both dates to today, and setListener
 * adds the handlers. The search icon, Previous and Next set requestedOffset and call
 * exchangeHistoryApi. It sends the user id, the fixed kind "bet", the offset, the page size and
 * both dates, each through MCrypt. exchangeHistoryApiResponse parses the decrypted reply, commits
 * offset and sets the paging buttons. The list adapter is tagged "my_bid".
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
 * Nothing loads on creation or resume; the list fills only after the search icon or a paging
 * button is clicked.
 */
public class ExchangeMyBidFragment extends Fragment {

    private RecyclerView rvExchangeTransaction;
    /**
     * Shown when each request starts and hidden on reply, on transport failure, or on an exception
     * while building the call.
     */
    private ViewDialoque viewDialoque;
    private TextView info_tv;
    private RetroApi retroApi;
    private Button btnPrevious, btnNext;
    private TextView tvFromDate, tvToDate;
    private CalendarView cvFromDate, cvToDate;
    /**
     * Start row of the page on screen. It is set only after a reply has parsed, so a failed
     * request keeps the old value and the next paging click steps from the page still shown.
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
        // The RetroApi behind every request here is created from SSLPinning.getRetrofit().
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void setListener() {
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One page of 10 back from the page shown, so offset 30 asks for rows from 20;
                // offset changes only after that reply parses.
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
                // Showing the From calendar hides the To calendar and the empty-list message.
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
                // The 0-based month gets 1 added, and month and day are zero-padded to yyyy-MM-dd,
                // the same form initComponent writes; for example, month 11 and day 3 give
                // "-12-03". The calendar hides after a pick.
                @SuppressLint("DefaultLocale") final String selectedDate = year + "-" + String.format(Locale.US, "%02d",(month+1)) + "-" + String.format(Locale.US, "%02d",dayOfMonth);
                tvFromDate.setText(selectedDate);
                cvFromDate.setVisibility(View.GONE);
            }
        });
        cvToDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                @SuppressLint("DefaultLocale") final String selectedDate = year + "-" + String.format(Locale.US, "%02d",(month+1)) + "-" + String.format(Locale.US, "%02d",dayOfMonth);
                // The To date uses the same format, and its text is sent unchanged.
                tvToDate.setText(selectedDate);
                cvToDate.setVisibility(View.GONE);
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvFromDate.setVisibility(View.GONE);
                cvToDate.setVisibility(View.GONE);
                // Searching closes both calendars and goes back to row 0 with the dates now shown.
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
        // Today's date fills both fields, so a search before any pick sends it as both the from
        // and the to date.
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
        try{
            viewDialoque.showDialog();
            // The saved "sp_emp_id" value, or null when absent, goes straight into encrypt.
            String user_id = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id", null);
            // One MCrypt instance both encrypts these arguments and, in onResponse, decrypts the
            // reply.
            final MCrypt mcrypt = new MCrypt();
            // The arguments are, in order: user id, "bet", requestedOffset, page size 10, from
            // date and to date, each encrypted, hex-encoded and trimmed. This 10 matches the
            // paging step and the full-page test.
            final Call<String> call = retroApi.exchangeHistory(
                    MCrypt.bytesToHex(mcrypt.encrypt(user_id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt("bet")).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(requestedOffset))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(10))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvFromDate.getText().toString())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvToDate.getText().toString())).trim());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    viewDialoque.hideDialog();
                    // An error status or a null body only closes the dialog and changes nothing
                    // else.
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
                    // A transport failure shows Validations.networkError and keeps offset, so a
                    // retry uses the same page.
                    Validations.networkError(getActivity());
                }
            });
        }catch (Exception e){
            // An exception while preparing the call only closes the dialog.
            viewDialoque.hideDialog();
        }

    }

    /**
     * Every object in "data" must carry all twelve keys read below; one missing key makes
     * getString throw and drops the whole page.
     */
    private void exchangeHistoryApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If "macid" does not match this device's address, ignoring case,
            // CheckSessionLogoutEvent is posted on the default EventBus; parsing still continues
            // and the page is shown.
            if(!jsonObject.optString("macid").equalsIgnoreCase(Validations.getMacAddress(getActivity()))){
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            // A missing or wrongly typed "data" throws here, so offset and the views stay as they
            // were.
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            ExchangeHistoryModel exchangeHistoryModel;
            ArrayList<ExchangeHistoryModel> exchangeHistoryModelArrayList = new ArrayList<>();
            for (int i = 0; i <jsonArray.length(); i++) {
                exchangeHistoryModel=new ExchangeHistoryModel();
                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                // getString returns numbers as text. Note that "amount" goes to setPayableAmount
                // and "created" to setBetTime.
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
            // A full page of 10 shows Next, a shorter page hides it, and Previous shows only above
            // offset 0. For example, 10 rows at offset 10 show both buttons, while 0 rows at
            // offset 0 hide both. A final page of exactly 10 still shows Next, which may then load
            // an empty page.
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
            // A new adapter is set even for an empty list, which clears the old rows; the branches
            // differ only in info_tv. The adapter gets the tag "my_bid".
            if (exchangeHistoryModelArrayList.size() > 0) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                rvExchangeTransaction.setLayoutManager(mLayoutManager);
                ExchangeHistoryAdapter exchangeHistoryAdapter = new ExchangeHistoryAdapter(getActivity(), exchangeHistoryModelArrayList, "my_bid");
                exchangeHistoryAdapter.notifyDataSetChanged();
                rvExchangeTransaction.setAdapter(exchangeHistoryAdapter);
                info_tv.setVisibility(View.GONE);
            } else {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                rvExchangeTransaction.setLayoutManager(mLayoutManager);
                ExchangeHistoryAdapter exchangeHistoryAdapter = new ExchangeHistoryAdapter(getActivity(), exchangeHistoryModelArrayList, "my_bid");
                exchangeHistoryAdapter.notifyDataSetChanged();
                rvExchangeTransaction.setAdapter(exchangeHistoryAdapter);
                info_tv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Malformed JSON keeps the last good page, its buttons and its offset.
            e.printStackTrace();
        }
    }
}

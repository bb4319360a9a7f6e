/*
 * Shows a paged list of "win" exchange transactions between two dates chosen from inline
 * calendars. Tapping search, Previous or Next sets requestedOffset and calls exchangeHistoryApi,
 * which sends encrypted parameters through retroApi. The decrypted reply goes to
 * exchangeHistoryApiResponse, which fills the RecyclerView and decides which paging buttons to
 * show. offset and requestedOffset are the shared state, and offset takes the requested value only
 * once a page has parsed. onCreateView must run initialize and initComponent before setListener,
 * because the listeners use the views and the API those two set up.
 */
package com.pritador.project.ls;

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

public class ExchangeWinFragment extends Fragment {

    private RecyclerView rvExchangeTransaction;
    private RetroApi retroApi;
    private ViewDialoque viewDialoque;
    private Button btnPrevious, btnNext;
    /**
     * Start row of the page on screen. It is always a multiple of 10, because it is only ever
     * copied from requestedOffset, which is set to 0 or moved by 10.
     */
    private int offset = 0;
    /** The start row asked for; it becomes offset once its page has loaded. */
    private int requestedOffset = 0;
    private TextView tvFromDate,tvToDate, info_tv;
    private CalendarView cvFromDate, cvToDate;
    private ImageView ivSearch;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False here because the fragment adds the returned view to the container itself, so
        // attaching it now would add it twice.
        View view = inflater.inflate(R.layout.exchange_fragment_layout,container,false);

        initialize();
        initComponent(view);
        // No request is sent here, so the list stays empty until search or a paging button is
        // tapped.
        setListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialize(){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient).build();
        // retroApi is created from SSLPinning.getRetrofit(), and every request in
        // exchangeHistoryApi goes through that instance.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void setListener(){
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous steps back one page of 10 from the loaded offset, so 20 becomes 10.
                // offset itself is left alone until the response parses, so a failed request keeps
                // the current position.
                requestedOffset = offset - 10;
                exchangeHistoryApi();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next steps forward 10, so a first page at 0 requests 10.
                requestedOffset = offset + 10;
                exchangeHistoryApi();
            }
        });

        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one calendar is open at a time, and the empty-list message is hidden while
                // it is.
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
                // CalendarView months are zero-based, hence month+1, and both parts are
                // zero-padded with Locale.US digits. For example, month 0 and day 5 give -01-05,
                // which matches the yyyy-MM-dd text set in initComponent.
                String date = year+"-"+String.format(Locale.US,"%02d",month+1)+"-"+String.format(Locale.US,"%02d",dayOfMonth);
                tvFromDate.setText(date);
                // Picking a day closes the calendar, and the new date takes effect only on the
                // next request.
                cvFromDate.setVisibility(View.GONE);
            }
        });

        cvToDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                String date = year+"-"+String.format(Locale.US,"%02d",month+1)+"-"+String.format(Locale.US,"%02d",dayOfMonth);
                tvToDate.setText(date);
                cvToDate.setVisibility(View.GONE);
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvFromDate.setVisibility(View.GONE);
                cvToDate.setVisibility(View.GONE);
                // A search always restarts at the first row for the current date range.
                requestedOffset=0;
                exchangeHistoryApi();
            }
        });

    }

    private void initComponent(View v){
        rvExchangeTransaction =v.findViewById(R.id.rvExchangeTransaction);
        info_tv = v.findViewById(R.id.tvExchangeLoad);
        viewDialoque = new ViewDialoque(getActivity());
        btnPrevious = v.findViewById(R.id.btnPrevious);
        btnNext = v.findViewById(R.id.btnNext);
        tvFromDate= v.findViewById(R.id.tvFromDate);
        tvToDate = v.findViewById(R.id.tvToDate);
        // Both dates default to today in yyyy-MM-dd with Locale.US, the same text the calendar
        // listeners produce, so a search with no dates picked sends today as both the from and to
        // date.
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayDate = df.format(c);
        tvFromDate.setText(todayDate);
        tvToDate.setText(todayDate);
        cvFromDate = v.findViewById(R.id.cvFromDate);
        cvFromDate.setVisibility(View.GONE);
        cvToDate = v.findViewById(R.id.cvToDate);
        cvToDate.setVisibility(View.GONE);
        ivSearch = v.findViewById(R.id.ivSearch);
    }

    /**
     * Sends each argument encrypted and hex-encoded, in this order: stored user id, "win", offset,
     * page size 10, from date, to date. The dialog is shown first and hidden on every exit path.
     */
    private void exchangeHistoryApi(){
        try {
            viewDialoque.showDialog();

            // If reading the id or encrypting any value throws, the outer catch hides the dialog
            // and no request is sent.
            String user_id = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id", null);
            MCrypt mCrypt = new MCrypt();

            // Each value is encrypted, hex-encoded and trimmed before sending. requestedOffset is
            // sent rather than offset, so the page asked for is the one that comes back.
            retroApi.exchangeHistory(MCrypt.bytesToHex(mCrypt.encrypt(user_id)).trim(), MCrypt.bytesToHex(mCrypt.encrypt("win")).trim(), MCrypt.bytesToHex(mCrypt.encrypt(String.valueOf(requestedOffset))).trim()
                    , MCrypt.bytesToHex(mCrypt.encrypt(String.valueOf(10))).trim(), MCrypt.bytesToHex(mCrypt.encrypt(tvFromDate.getText().toString())).trim()
                    , MCrypt.bytesToHex(mCrypt.encrypt(tvToDate.getText().toString())).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is hidden before parsing, so it closes even if decryption or JSON
                    // parsing fails.
                    viewDialoque.hideDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The decrypted body must parse as a JSON object. A decryption error
                            // is only printed, which leaves the list, buttons and offset as they
                            // were.
                            exchangeHistoryApiResponse(new String(mCrypt.decrypt(response.body())).trim());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    // A network failure shows the shared error and leaves offset unchanged.
                    Validations.networkError(getActivity());
                }
            });
        }
        catch (Exception e){
            // Errors raised while building the request close the dialog without any message to the
            // user.
            viewDialoque.hideDialog();
        }
    }

    private void exchangeHistoryApiResponse(String body){
        try{
            JSONObject rootObj = new JSONObject(body);
            String macId = rootObj.optString("macid");
            // The session is bound to this device; a different MAC logs the user out
            if (!macId.equalsIgnoreCase(Validations.getMacAddress(getActivity()))){
                // Parsing continues after the event is posted, so the page is still shown.
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }
            // getJSONArray throws if "data" is missing, and the catch below then skips the offset
            // update and every view change.
            JSONArray dataArr = rootObj.getJSONArray("data");
            ArrayList<ExchangeHistoryModel> transaction_list = new ArrayList<>();
            for(int i=0;i<dataArr.length();i++){
                ExchangeHistoryModel model = new ExchangeHistoryModel();
                JSONObject obj = dataArr.getJSONObject(i);
                // getString throws on any missing field, so one incomplete row drops the whole
                // page.
                model.setBetDate(obj.getString("result_date"));
                model.setMarketId(obj.getString("marketId"));
                model.setPayableAmount(obj.getString("payableAmount"));
                model.setTransactionType(obj.getString("transactionType"));
                model.setTransactionId(obj.getString("transactionId"));
                model.setStatus(obj.getString("status"));
                model.setCommissionAmount(obj.getString("commissionAmount"));
                model.setBetTime(obj.getString("created"));
                transaction_list.add(model);
            }
            // Only now does the requested page become the current one. For example, Next from 10
            // sends 20, and offset becomes 20 once that page parses.
            offset = requestedOffset;
            // A page of 10 or more rows shows Next, and a shorter page hides it. Previous shows
            // whenever offset is above 0, so offset 10 with 4 rows shows Previous only.
            if (transaction_list.size()>=10){
                if (offset>0){
                    btnPrevious.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                }
                else {
                    btnPrevious.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (offset>0){btnPrevious.setVisibility(View.VISIBLE);}
                else {btnPrevious.setVisibility(View.GONE);}
                btnNext.setVisibility(View.GONE);
            }
            // Both branches set a fresh adapter, so an empty result clears the earlier rows. The
            // branches differ only in whether the empty-list message is shown.
            if (transaction_list.size() > 0) {
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(RecyclerView.VERTICAL);
                rvExchangeTransaction.setLayoutManager(llm);
                ExchangeHistoryAdapter exchangeHistoryAdapter = new ExchangeHistoryAdapter(getActivity(), transaction_list,"win");
                exchangeHistoryAdapter.notifyDataSetChanged();
                rvExchangeTransaction.setAdapter(exchangeHistoryAdapter);
                info_tv.setVisibility(View.GONE);
            }
            else {
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(RecyclerView.VERTICAL);
                rvExchangeTransaction.setLayoutManager(llm);
                ExchangeHistoryAdapter exchangeHistoryAdapter = new ExchangeHistoryAdapter(getActivity(), transaction_list,"win");
                exchangeHistoryAdapter.notifyDataSetChanged();
                rvExchangeTransaction.setAdapter(exchangeHistoryAdapter);
                info_tv.setVisibility(View.VISIBLE);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
}

/*
 * Shows one page at a time of the user's history of rows fetched with status "L", limited to a
 * from/to date range that the user picks from two calendars. onCreateView looks up the views,
 * builds the API client and attaches the listeners. The search icon and the Previous/Next buttons
 * set requestedOffset and call getTrasactionList, which starts an encrypted request in initCall.
 * The decrypted reply goes through parseTransactionList, then sendToTrasaction. Only
 * sendToTrasaction commits requestedOffset to offset and sets which paging buttons are visible.
 */
package com.pritador.project.ls;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritador.project.ls.pojo.InstantWarliModel;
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

public class InstantWarliLoseFragment extends Fragment {

    private RecyclerView rvTransaction;
    private TextView info_tv, walletTextView;
    private ImageView ivSearch;
    private TextView tvFromDate, tvToDate;
    private CalendarView cvFromDate, cvToDate;
    private Button btnPrevious, btnNext;
    private InstantWarliAdapter instantWarliAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Progress dialog shown for each request and hidden on every path that ends it: a response, a
     * failure, or an exception while the call is being built.
     */
    private ViewDialoque viewDialoque;
    /**
     * Set by initialize; it must be non-null before any click listener reaches initCall.
     */
    RetroApi retroApi;
    ProgressDialog progress;
    /**
     * Start row of the page on screen, moved only in steps of 10 from 0 by the paging buttons and
     * reset to 0 by search.
     */
    private int offset = 0;
    /** The start row asked for; it becomes offset once its page has loaded. */
    private int requestedOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.instant_warli_fragment_layout, container, false);
        viewDialoque = new ViewDialoque(getActivity());
        // initialize only builds the API handle, so its place here matters only in that it runs
        // before setListener, which lets clicks start requests.
        initialize();
        // initComponent must run before setListener, because the listeners are attached to views
        // that initComponent looks up.
        initComponent(view);
        setListener();
        return view;
    }

    private void initialize(){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        // Requests go through the service built from SSLPinning.getRetrofit().
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void setListener(){
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read again on each click, so a value stored after the view was built
                // is still picked up.
                String empId = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id", null);
                // Example: with offset 20 this asks for row 10; offset itself stays 20 until that
                // page has been parsed and shown.
                requestedOffset = offset - 10;
                getTrasactionList(empId, "L");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String empId = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id", null);
                // Example: with offset 20 this asks for row 30; if that reply never arrives,
                // offset stays 20 and the next tap asks for 30 again.
                requestedOffset = offset + 10;
                getTrasactionList(empId, "L");
            }
        });

        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening one calendar closes the other and hides the info text, so only one
                // picker covers the list at a time.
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
                // CalendarView months count from 0, so month+1 is padded to two digits; month 0,
                // day 5 gives "-01-05", the same yyyy-MM-dd shape initComponent writes.
                String selectedDate = year +"-"+ String.format(Locale.US, "%02d", (month+1))+"-"+String.format(Locale.US, "%02d", dayOfMonth);
                tvFromDate.setText(selectedDate);
                // Picking a day only updates the text and closes the calendar; no request runs
                // until the search icon is tapped.
                cvFromDate.setVisibility(View.GONE);
            }
        });

        cvToDate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                String selectedDate = year +"-"+ String.format(Locale.US, "%02d", (month+1))+"-"+String.format(Locale.US, "%02d", dayOfMonth);
                tvToDate.setText(selectedDate);
                cvToDate.setVisibility(View.GONE);
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvFromDate.setVisibility(View.GONE);
                cvToDate.setVisibility(View.GONE);
                String empId = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id", null);
                // A search starts again at row 0, since a new date range has its own paging.
                requestedOffset = 0;
                getTrasactionList(empId, "L");
            }
        });

    }

    private void initComponent(View view) {
        SharedPreferences sp = Validations.getSharedPreferences(getActivity());
        final String empId = sp.getString("sp_emp_id",null);
        rvTransaction = view.findViewById(R.id.rvTransaction);
        info_tv = view.findViewById(R.id.tvTransaction);
        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);

        Date todaysDate = new Date();
        // Locale.US keeps ASCII digits, so the default text matches what the calendar listeners
        // write and a search with no picks covers today only.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(todaysDate);

        tvFromDate.setText(date);
        tvToDate.setText(date);

        cvFromDate = view.findViewById(R.id.cvFromDate);
        // The calendars start hidden; only tapping a date field shows one.
        cvFromDate.setVisibility(View.GONE);
        cvToDate = view.findViewById(R.id.cvToDate);
        cvToDate.setVisibility(View.GONE);

        ivSearch = view.findViewById(R.id.ivSearch);


    }



    private void getTrasactionList(String id, String status){
        // When the stored id fails this check, for example when nothing is stored and the null
        // default comes back, a toast is shown and no request or dialog starts.
        if (Validations.isValidString(id)){
            try {

                initCall(id, status);

            }catch (Exception e){
                e.printStackTrace();
            }
        }else {

            Toast.makeText(getActivity(), "ID Not Found!", Toast.LENGTH_SHORT).show();

        }
    }

    private void initCall(String id, String status) {
        try {
            // The dialog is shown first; onResponse, onFailure and the catch below each hide it.
            viewDialoque.showDialog();
            // The same MCrypt instance encrypts every argument and later decrypts the reply inside
            // the callback.
            MCrypt mCrypt = new MCrypt();
            // Arguments in order: id, status, start row, page size 10, from date, to date; each is
            // encrypted, hex-encoded and trimmed. The page size must agree with the step of 10 in
            // the paging buttons and the size check in sendToTrasaction.
            final Call<String> call = retroApi.instantWarliHistory(
                    MCrypt.bytesToHex(mCrypt.encrypt(id)).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(status)).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(String.valueOf(requestedOffset))).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(String.valueOf(10))).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(tvFromDate.getText().toString())).trim(),
                    MCrypt.bytesToHex(mCrypt.encrypt(tvToDate.getText().toString())).trim());
            // Retrofit on Android delivers these callbacks on the main thread, which is why the
            // views below are touched directly.
            call.enqueue(new Callback<String>() {
                @SuppressLint("TrulyRandom")
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    // A non-2xx status or an empty body only hides the dialog; the list and offset
                    // stay as they were.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // The decrypted bytes become a String in the platform default
                                // charset and are trimmed before parsing.
                                parseTransactionList(new String(mCrypt.decrypt(response.body())).trim());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(getActivity());
                }
            });
        }catch (Exception e){
            // If encryption or building the call throws, nothing is sent, so the dialog is hidden
            // here.
            viewDialoque.hideDialog();
        }
    }

    private void parseTransactionList(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String macId = jsonObject.optString("macid");
            // A macid other than this device's address, compared without case, posts a logout
            // event, but parsing still goes on and the page is still shown.
            if (!macId.equalsIgnoreCase(Validations.getMacAddress(getActivity()))) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());

            }
            ArrayList<InstantWarliModel> transactionList = new ArrayList<>();
            // A Code other than "200" still passes an empty list on, so the info text appears and
            // Next is hidden.
            if(jsonObject.optString("Code").equals("200")){

                // A missing "data" array or any missing or wrongly typed field throws
                // JSONException; the whole page is then dropped and offset is left unchanged.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i<jsonArray.length(); i++){
                    InstantWarliModel t1 = new InstantWarliModel();
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    t1.setBazar_name(jObj.getString("bazar_name"));
                    t1.setTransaction_id(jObj.getString("transaction_id"));
                    t1.setRound_id(jObj.getInt("round_id"));
                    t1.setDate(jObj.getString("date"));
                    t1.setGame(jObj.getInt("game"));
                    t1.setPoint(jObj.getInt("point"));
                    t1.setStatus(jObj.getString("status"));
                    t1.setWinningPoint(jObj.getInt("winningPoint"));
                    t1.setCommission(jObj.getString("commission"));
                    t1.setWalletTransfer(jObj.getInt("walletTransfer"));
                    t1.setTime(jObj.getString("time"));
                    transactionList.add(t1);
                }
            }

            sendToTrasaction(transactionList);
        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    private void sendToTrasaction(ArrayList<InstantWarliModel> trans_list) {
        // Offset moves only once a page has parsed, so a failed request never leaves it pointing
        // at a page that isn't on screen.
        offset = requestedOffset;
        // A full page of 10 may have more rows after it, so Next stays visible. Example: offset 10
        // with 4 rows shows Previous and hides Next. When the total is a multiple of 10, the last
        // full page still shows Next, and tapping it brings an empty page with the info text.
        if (trans_list.size() >= 10) {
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

        // Both branches install a fresh layout manager and adapter over the list built for this
        // reply; they differ only in the info text.
        if (trans_list.size() > 0) {
            // set up the RecyclerView
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvTransaction.setLayoutManager(linearLayoutManager);

            instantWarliAdapter = new InstantWarliAdapter(getActivity(), trans_list);
            instantWarliAdapter.notifyDataSetChanged();
            rvTransaction.setAdapter(instantWarliAdapter);
            info_tv.setVisibility(View.GONE);
        } else {
            // set up the RecyclerView
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvTransaction.setLayoutManager(linearLayoutManager);

            instantWarliAdapter = new InstantWarliAdapter(getActivity(), trans_list);
            instantWarliAdapter.notifyDataSetChanged();
            rvTransaction.setAdapter(instantWarliAdapter);
            // An empty page leaves the list blank and shows the info text in its place.
            info_tv.setVisibility(View.VISIBLE);
        }
    }

}

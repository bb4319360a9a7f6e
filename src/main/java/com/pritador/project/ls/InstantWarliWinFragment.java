/*
 * Shows a paged list of instant warli winning records for the stored user between two chosen
 * dates. Search, Previous and Next each read the user id from shared preferences, set
 * requestedOffset and call getTrasactionList, which checks the id and hands off to initCall. A
 * successful reply is decrypted and passed to parseTransactionList, which builds the rows for
 * sendToTrasaction. sendToTrasaction commits the offset, sets the paging buttons and installs a
 * new adapter. No request is made when the view is created, so the list stays empty until one of
 * those three controls is used.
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
import android.widget.Toast;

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

public class InstantWarliWinFragment extends Fragment {
    private RecyclerView rvTransaction;
    private TextView info_tv, tvFromDate, tvToDate;
    private Button btnPrevious, btnNext;
    /**
     * Start row of the page now on screen; it changes only inside sendToTrasaction, after a reply
     * has been parsed into a list.
     */
    private int offset = 0;
    /** The start row asked for; it becomes offset once its page has loaded. */
    private int requestedOffset = 0;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set in initialize, and every history request in this fragment goes through it.
     */
    RetroApi retroApi;
    private ViewDialoque viewDialoque;
    private InstantWarliAdapter instantWarliAdapter;
    private CalendarView cvFromDate, cvToDate;
    private ImageView ivSearch;
    private TextView walletTextView;


    /**
     * The order matters: the dialog and retroApi must exist before any listener can fire, and
     * initComponent must find the views before setListener attaches listeners to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.instant_warli_fragment_layout, container, false);
        viewDialoque = new ViewDialoque(getActivity());
        initialize();
        initComponent(root);
        setListener();
        return root;
    }

    private void initialize() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lottery-service.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();


        // The service interface comes from SSLPinning.getRetrofit(), not from the builder above.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void setListener() {
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                String userId = sp.getString("sp_emp_id", null);
                // Steps back one page of 10 from the shown offset, so 30 becomes 20. Because
                // offset itself moves only when that page loads, pressing again after a failed
                // request asks for the same page again.
                requestedOffset = offset - 10;
                getTrasactionList(userId,"W");
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                String userId = sp.getString("sp_emp_id", null);
                // Steps forward one page of 10, so offset 20 asks for row 30 onward; offset is
                // left alone until the reply is parsed.
                requestedOffset = offset + 10;
                getTrasactionList(userId,"W");

            }
        });


        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only one calendar is open at a time, and the empty-list message is hidden so it
                // does not sit over the calendar.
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

        cvFromDate.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            // CalendarView months start at 0, so one is added: month 0 and day 5 give the suffix
            // -01-05. This matches the yyyy-MM-dd text that initComponent writes.
            String selectedDate = year + "-"
                    + String.format(Locale.US, "%02d", (month + 1)) + "-"
                    + String.format(Locale.US, "%02d", (dayOfMonth));
            tvFromDate.setText(selectedDate);
            // The calendar closes once a day is picked; the new bound takes effect only on the
            // next search.
            cvFromDate.setVisibility(View.GONE);

        });

        cvToDate.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            String selectedDate = year + "-"
                    + String.format(Locale.US, "%02d", (month + 1)) + "-"
                    + String.format(Locale.US, "%02d", (dayOfMonth));
            tvToDate.setText(selectedDate);
            cvToDate.setVisibility(View.GONE);

        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cvFromDate.setVisibility(View.GONE);
                cvToDate.setVisibility(View.GONE);
                SharedPreferences sp = Validations.getSharedPreferences(getActivity());
                String userId = sp.getString("sp_emp_id", null);
                // A new search always starts from the first row, whatever page was shown before.
                requestedOffset = 0;
                getTrasactionList(userId,"W");

            }
        });
    }

    private void initComponent(View view) {
        SharedPreferences sp = Validations.getSharedPreferences(getActivity());
        String userId = sp.getString("sp_emp_id", null);
        rvTransaction = view.findViewById(R.id.rvTransaction);
        info_tv = view.findViewById(R.id.tvTransaction);

        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        Date c = new Date();
        // Locale.US keeps the digits ASCII, so the text matches what the calendar listeners write.
        // Both ends default to today, which gives a one-day range until the user changes them.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = df.format(c);
        tvFromDate.setText(formattedDate);
        tvToDate.setText(formattedDate);

        cvFromDate = view.findViewById(R.id.cvFromDate);
        // Both calendars start hidden and are shown only by tapping their date text.
        cvFromDate.setVisibility(View.GONE);
        cvToDate = view.findViewById(R.id.cvToDate);
        cvToDate.setVisibility(View.GONE);
        ivSearch = view.findViewById(R.id.ivSearch);

    }

    /**
     * When Validations.isValidString rejects the id, only a toast is shown and no request is sent.
     * An exception thrown while starting the call is printed and otherwise ignored.
     */
    private void getTrasactionList(String userId,String status) {
        if (Validations.isValidString(userId)) {
            try {
                initCall(userId,status);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getActivity(), "ID Not Found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each of the six parameters is encrypted with one MCrypt instance and sent as trimmed hex,
     * and that same instance decrypts the reply. The page size of 10 sent here must stay equal to
     * the step used by Previous and Next and to the full-page test in sendToTrasaction.
     */
    private void initCall(String userId,String status) {
        try {
            // The progress dialog is hidden on every path: a response, a failure, or an exception
            // while building the call.
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            Call<String> call = retroApi.instantWarliHistory(
                    MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(status)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(requestedOffset))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(10))).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvFromDate.getText().toString())).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(tvToDate.getText().toString())).trim());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    try {
                        // An unsuccessful status or an empty body leaves the list, offset and
                        // buttons as they were.
                        if (response.isSuccessful() && response.body() != null) {
                            parseTransactionList(new String(mcrypt.decrypt(response.body())).trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    // A network failure leaves offset unchanged, so the page on screen still
                    // matches it.
                    Validations.networkError(getActivity());
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    private void parseTransactionList(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            String macId = jsonObject.optString("macid");
            String macAddress = Validations.getMacAddress(getActivity());
            // The check ignores case. A mismatch only posts a logout event; the rows are still
            // parsed and shown.
            if (!macId.equalsIgnoreCase(macAddress)) {
                EventBus.getDefault().post(new CheckSessionLogoutEvent());
            }

            ArrayList<InstantWarliModel> transactionModelArrayList = new ArrayList<>();
            String jsonCode = jsonObject.optString("Code");
            // Any Code other than 200 gives an empty list, so the old rows are cleared and the
            // empty message appears.
            if (jsonCode.equals("200")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    InstantWarliModel transactionModel = new InstantWarliModel();

                    JSONObject dataObject = dataArray.getJSONObject(i);

                    // A missing or wrongly typed field in any row throws JSONException. The whole
                    // page is then dropped, and neither offset nor the buttons are updated.
                    transactionModel.setBazar_name(dataObject.getString("bazar_name"));
                    transactionModel.setTransaction_id(dataObject.getString("transaction_id"));
                    transactionModel.setRound_id(dataObject.getInt("round_id"));
                    transactionModel.setDate(dataObject.getString("date"));
                    transactionModel.setGame(dataObject.getInt("game"));
                    transactionModel.setPoint(dataObject.getInt("point"));
                    transactionModel.setStatus(dataObject.getString("status"));
                    transactionModel.setWinningPoint(dataObject.getInt("winningPoint"));
                    transactionModel.setCommission(dataObject.getString("commission"));
                    transactionModel.setWalletTransfer(dataObject.getInt("walletTransfer"));
                    transactionModel.setTime(dataObject.getString("time"));

                    transactionModelArrayList.add(transactionModel);
                }
            }
            sendToTrasaction(transactionModelArrayList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Ten or more rows count as a full page, so Next is offered; fewer rows mean the last page,
     * and Next is hidden. Previous appears only when offset is above 0. For example, offset 10
     * with 4 rows shows only Previous, and offset 0 with 10 rows shows only Next.
     */
    private void sendToTrasaction(ArrayList<InstantWarliModel> transactionModelArrayList) {
        // Done only here, after a page has parsed, so offset always names the page on screen.
        offset = requestedOffset;

        if (transactionModelArrayList.size() >= 10) {
            if (offset > 0) {
                btnPrevious.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
            } else {
                btnPrevious.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);
            }
        } else {
            if (offset > 0)
                btnPrevious.setVisibility(View.VISIBLE);
            else
                btnPrevious.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
        // Both branches install a fresh layout manager and adapter, so an empty result also clears
        // the old rows. They differ only in whether the empty message is shown.
        if (transactionModelArrayList.size() > 0) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvTransaction.setLayoutManager(linearLayoutManager);

            instantWarliAdapter = new InstantWarliAdapter(getActivity(), transactionModelArrayList);
            instantWarliAdapter.notifyDataSetChanged();
            rvTransaction.setAdapter(instantWarliAdapter);
            info_tv.setVisibility(View.GONE);
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvTransaction.setLayoutManager(linearLayoutManager);

            instantWarliAdapter = new InstantWarliAdapter(getActivity(), transactionModelArrayList);
            instantWarliAdapter.notifyDataSetChanged();
            rvTransaction.setAdapter(instantWarliAdapter);
            info_tv.setVisibility(View.VISIBLE);
        }
    }
}

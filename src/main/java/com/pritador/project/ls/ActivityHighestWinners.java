/*
 * Fetches the highest-winners list once in onCreate and shows each entry's name and amount in a
 * vertical RecyclerView. highestWinnersApi sends a request with no parameters, decrypts the reply
 * with MCrypt, and passes the JSON text to highestWinnersApiResponse. That method fills data_list
 * and attaches a new AdapterHighestWinners.
 */
package com.pritador.project.ls;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.Adapter.AdapterHighestWinners;
import com.pritador.project.ls.DataModel.HighestWinnersModel;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityHighestWinners extends BaseActivity {

    private RecyclerView rvHighestWinners;

    /**
     * Filled by highestWinnersApiResponse and handed to the adapter as the same list object.
     */
    private final List<HighestWinnersModel> data_list = new ArrayList<>();

    private ViewDialoque viewDialoque;
    private RetroApi retroApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highest_winners);
        getSupportActionBar().hide();

        initialize();
        // Called once; there is no refresh, so the list reflects the moment the screen opened.
        highestWinnersApi();
    }
    public void back(View view) {
        finish();
    }
    private void initialize() {
        rvHighestWinners = findViewById(R.id.rvHighestWinners);

        viewDialoque = new ViewDialoque(this);

        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    private void highestWinnersApi() {

        // The dialog shows before enqueue and is hidden first in both callbacks, before any
        // parsing.
        viewDialoque.showDialog();
        retroApi.highestWinners().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                viewDialoque.hideDialog();

                // A non-2xx status or an empty body only hides the dialog, and the list stays
                // empty.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        MCrypt mCrypt = new MCrypt();
                        String encodeData = response.body();

                        highestWinnersApiResponse(new String(mCrypt.decrypt(encodeData)).trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                viewDialoque.hideDialog();
                Validations.networkError(ActivityHighestWinners.this);
            }
        });
    }

    private void highestWinnersApiResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            // Items keep server order; a missing name or amount throws, stopping the loop and
            // skipping the adapter setup below, so nothing is shown even though earlier items were
            // added.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                HighestWinnersModel model = new HighestWinnersModel();
                model.setName(object.getString("name"));
                model.setAmount(object.getString("amount"));

                data_list.add(model);
            }

            // The layout manager and adapter are set only after every item parses.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            rvHighestWinners.setLayoutManager(mLayoutManager);
            AdapterHighestWinners adapterHighestWinners = new AdapterHighestWinners(this, data_list);
            rvHighestWinners.setAdapter(adapterHighestWinners);
            adapterHighestWinners.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Offers two sports-book choices as images, each opening SportsBookActivity with a boolean
 * "EXCHANGE_TYPE" extra: true for Jetfair, false for Falcon. onCreate sets the layout, builds the
 * API client, binds and wires both images, and then asks the server which choices to show. The
 * decrypted reply's "data" rows then show or hide each image. Until that reply arrives, the images
 * keep the visibility set in the layout and can already be tapped.
 */
package com.pritador.project.ls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SportsBookSelectionActivity extends BaseActivity {

    private static final String TAG = "SportsBookActivity";
    private ViewDialoque viewDialoque;
    private RetroApi retroApi;
    private ImageView ivJetfair, ivFalcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_book_selection_layout);
        getSupportActionBar().hide();
        viewDialoque = new ViewDialoque(this);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lottery-service.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();
        // retroApi must exist before exchangeShowHideApi runs at the end of onCreate.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        ivFalcon=findViewById(R.id.ivFalcon);
        ivJetfair=findViewById(R.id.ivJetfair);
        ivFalcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SportsBookSelectionActivity.this,SportsBookActivity.class);
                intent.putExtra("EXCHANGE_TYPE",false);
                startActivity(intent);
            }
        });
        ivJetfair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SportsBookSelectionActivity.this,SportsBookActivity.class);
                intent.putExtra("EXCHANGE_TYPE",true);
                startActivity(intent);
            }
        });
        exchangeShowHideApi();
    }

    /**
     * Hides the dialog on both success and failure. A reply that is not successful or has no body
     * changes nothing, and a decryption or parse exception is only printed.
     */
    private void exchangeShowHideApi() {
        viewDialoque.showDialog();
        retroApi.exchangeShowHide()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        viewDialoque.hideDialog();
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                MCrypt mcrypt = new MCrypt();
                                exchangeShowHideApiResponse(new String(mcrypt.decrypt(response.body())).trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        viewDialoque.hideDialog();
                        Validations.networkError(SportsBookSelectionActivity.this);
                    }
                });
    }

    /**
     * Rows are matched on "tabname" exactly and case-sensitively, and other names are ignored. A
     * "status" of 1 shows the image; any other value hides it. If a name appears twice, the later
     * row wins. An exception stops the loop, but changes already made by earlier rows remain.
     */
    private void exchangeShowHideApiResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getString("tabname").equals("Jetfair")) {
                    if (object.getInt("status")==1) {
                        ivJetfair.setVisibility(View.VISIBLE);
                    } else {
                        ivJetfair.setVisibility(View.GONE);
                    }
                }
                if (object.getString("tabname").equals("Falcon")) {
                    if (object.getInt("status")==1) {
                        ivFalcon.setVisibility(View.VISIBLE);
                    } else {
                        ivFalcon.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

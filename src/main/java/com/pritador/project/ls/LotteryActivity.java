/*
 * Opens a lottery page in a full-screen WebView for the stored user. onCreate sets up the view and
 * the service interface, then lottery sends the encrypted user id. A successful reply is
 * decrypted, its macid is checked against the device, and its url goes to webViewInit, which sets
 * up the WebView and loads that address. The progress dialog shows during the request and again
 * while the page loads. A back press tears the WebView down before the activity finishes.
 */
package com.pritador.project.ls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LotteryActivity extends BaseActivity {
    private WebView webView;
    private ViewDialoque viewDialoque;

    private RetroApi retroApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_book_layout);
        // getSupportActionBar() is called without a null check, so the theme must supply an action
        // bar.
        getSupportActionBar().hide();
        viewDialoque = new ViewDialoque(LotteryActivity.this);
        webView = findViewById(R.id.webView);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lottery-service.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        // lottery() must run after this line, because it uses retroApi straight away.
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        lottery();
    }
    @Override
    public void onBackPressed() {

        // Stopping and destroying the WebView first means no page keeps loading or running script
        // after the screen closes.
        if (webView!=null)
        {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        finish();
        super.onBackPressed();
    }

    private void lottery() {
        try {
            viewDialoque.showDialog();
            SharedPreferences sp = Validations.getSharedPreferences(LotteryActivity.this);
            String userId = sp.getString("sp_emp_id",null);

            MCrypt mcrypt = new MCrypt();
            // The user id goes out as trimmed hex of its encrypted bytes, and the reply is
            // decrypted with this same mcrypt instance.
            Call<String> call = retroApi.lottery(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        viewDialoque.hideDialog();
                        if (response.isSuccessful() && response.body() != null) {
                            String str = response.body();
                            String decrptStr = new String(mcrypt.decrypt(str)).trim();
                            JSONObject jsonObject = new JSONObject(decrptStr);

                            String macId = jsonObject.optString("macid");
                            String macAddress = Validations.getMacAddress(LotteryActivity.this);
                            // A mismatch only posts a logout event; the url below is still loaded.
                            if (!macId.equalsIgnoreCase(macAddress)) {
                                EventBus.getDefault().post(new CheckSessionLogoutEvent());
                            }
                            // getString throws when url is absent. The catch below prints the
                            // error and the WebView stays blank.
                            String url = jsonObject.getString("url").trim();
                            webViewInit(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(LotteryActivity.this);
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }
    private void webViewInit(String url) {
        // The dialog is shown again for page loading and hidden by onPageFinished or by either
        // onReceivedError override.
        viewDialoque.showDialog();
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads inside this same WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                viewDialoque.hideDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                viewDialoque.hideDialog();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                viewDialoque.hideDialog();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts become short toasts. Confirming at once lets the page's script carry on
                // without waiting for a dialog.
                Toast.makeText(LotteryActivity.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }

        });
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // A wide viewport with overview mode fits the page to the screen width, and user zoom is
        // turned off below.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        webView.loadUrl(url);
    }

}

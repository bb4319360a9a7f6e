/*
 * Hosts a game or deposit page in a WebView and picks what to load from the "type" intent extra.
 * onCreate calls init to bind views and read extras, then load. load configures the WebView, ties
 * a progress dialog to page events, and either loads a URL or HTML taken from the intent or, for
 * "SSG", asks the server for a launch URL through getGameLaunchUrlApi. Pages can call back into
 * the app through the JavaScriptInterface exposed as AndroidFunction, whose doneClick returns to
 * the dashboard. The shared dialog is shown before each load and hidden when a page finishes or
 * fails.
 */
package com.pritador.project.ls;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppWebView extends BaseActivity {

    private WebView wvContainer;
    private RetroApi retroApi;
    private TextView tvGoToUpi;
    /**
     * Selects the branch taken in load; init fills it from the intent.
     */
    private String type = "";
    /**
     * This is created along with the activity on the main thread, so runnables posted to it run on
     * the UI thread.
     */
    private final Handler myHandler = new Handler();
    private ViewDialoque viewDialoque;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        getSupportActionBar().hide();
        init();
        load();
    }


    @Override
    public void onBackPressed() {
        // Stops and destroys the WebView before leaving so the page stops loading and running. The
        // null check covers a view that init never bound.
        if (wvContainer != null) {
            wvContainer.stopLoading();
            wvContainer.removeAllViews();
            wvContainer.destroy();
        }
        finish();
        super.onBackPressed();
    }

    public void init() {
        wvContainer = findViewById(R.id.wvContainer);
        tvGoToUpi = findViewById(R.id.tvGoToUpi);
        type = getIntent().getStringExtra("type");

        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        viewDialoque = new ViewDialoque(this);
    }

    @SuppressLint({"AddJavascriptInterface", "SetTextI18n"})
    public void load() {
        viewDialoque.showDialog();
        // Page scripts reach jsi as window.AndroidFunction. JavaScript must be enabled for both
        // this bridge and the page's own scripts to run.
        JavaScriptInterface jsi = new JavaScriptInterface(this);
        WebSettings webSettings = wvContainer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvContainer.addJavascriptInterface(jsi, "AndroidFunction");

        wvContainer.getSettings().setLoadsImagesAutomatically(true);
        wvContainer.getSettings().setDomStorageEnabled(true);
        wvContainer.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The settings from here on fit wide pages to the screen and turn zooming off.
        wvContainer.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wvContainer.getSettings().setLoadWithOverviewMode(true);
        wvContainer.getSettings().setUseWideViewPort(true);
        wvContainer.getSettings().setBuiltInZoomControls(false);
        wvContainer.getSettings().setSupportZoom(false);
        wvContainer.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the dialog once a page completes. Both onReceivedError overloads do the
                // same, so a failed load does not leave the dialog showing. The HTTP error
                // callback does nothing.
                viewDialoque.hideDialog();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                viewDialoque.hideDialog();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError rerr) {
                viewDialoque.hideDialog();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            }
        });

        wvContainer.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // JavaScript alerts appear as a toast instead of a dialog. Confirming the result
                // lets the page's script resume.
                Toast.makeText(AppWebView.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });
        switch (type) {
            // These types load the game_url extra directly, with the UPI button hidden.
            case "King Bazar":
            case "Regular Bazar":
            case "Star Line Bazar":
            case "ManualDepositRpUpi":
            case "Wac":
                tvGoToUpi.setVisibility(View.GONE);
                wvContainer.loadUrl(getIntent().getStringExtra("game_url"));
                break;
            // For SSG the intent carries no URL; getGameLaunchUrlApi fetches it from the server.
            case "SSG":
                getGameLaunchUrlApi();
                break;
            case "InstantDeposit":
                tvGoToUpi.setVisibility(View.VISIBLE);
                // For InstantDeposit the UPI button is shown. When game_url_type is "url",
                // game_url is loaded as an address; for any other value it is treated as raw HTML
                // markup and passed to loadData.
                if (getIntent().getStringExtra("game_url_type").equals("url")) {
                    wvContainer.loadUrl(getIntent().getStringExtra("game_url"));
                } else {
                    wvContainer.loadData(getIntent().getStringExtra("game_url"), "text/html; charset=utf-8", "UTF-8");
                }
                break;
            // Any other type loads nothing.
            default:
                break;
        }

    }

    public void getGameLaunchUrlApi() {
        try {
            viewDialoque.showDialog();
            Intent in = getIntent();
            // All four values are encrypted and passed through bytesToHex. If building the call
            // throws, the catch only hides the dialog.
            String emp_id = Validations.getSharedPreferences(AppWebView.this).getString("sp_emp_id", null);
            String id = in.getStringExtra("id");
            String parent = in.getStringExtra("parent");
            String provider = in.getStringExtra("provider");
            MCrypt mcrypt = new MCrypt();
            retroApi.getLaunchURL(MCrypt.bytesToHex(mcrypt.encrypt(id)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(parent)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(provider)).trim(),
                    MCrypt.bytesToHex(mcrypt.encrypt(emp_id)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // The reply is decrypted twice: first the whole body into JSON,
                                // then its url field on its own. A macid mismatch posts a logout
                                // event, but the URL is still loaded.
                                JSONObject jsonObject = new JSONObject(new String(mcrypt.decrypt(response.body())).trim());
                                if (!jsonObject.optString("macid").equalsIgnoreCase(Validations.getMacAddress(AppWebView.this))){
                                    EventBus.getDefault().post(new CheckSessionLogoutEvent());
                                }
                                String url = new String(mcrypt.decrypt(jsonObject.optString("url")));
                                tvGoToUpi.setVisibility(View.GONE);
                                // The dialog is shown again so it covers the page load until
                                // onPageFinished or an error hides it.
                                viewDialoque.showDialog();
                                wvContainer.loadUrl(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(AppWebView.this);
                }
            });
        } catch (Exception e) {
            viewDialoque.hideDialog();
        }
    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void doneClick() {
            // Bridge calls arrive on a WebView background thread, so starting the activity is
            // posted to the main-thread handler.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AppWebView.this, ActivityDashboard.class);
                    // If an ActivityDashboard is already in the task, CLEAR_TOP finishes every
                    // activity above it, this screen included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }
}

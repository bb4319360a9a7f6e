/*
 * Shows tutorials in an in-app WebView. onCreate finds the views, then builds the dialog and the
 * Retrofit API, then asks the server for a page address. The reply is decrypted, parsed as JSON,
 * and when "code" is 200 its "url" is loaded with JavaScript and DOM storage on. A second request
 * path groups video entries by category into an insertion-ordered map and hands it to a
 * RecyclerView adapter. Both paths share the progress dialog, which is shown before each request
 * or load and hidden when it ends or fails.
 */
package com.pritador.project.ls;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.Adapter.AdapterTutorials;
import com.pritador.project.ls.DataModel.TutorialsModel;
import com.pritador.project.ls.validations.Validations;
import com.pritador.project.ls.webservers.RetroApi;
import com.pritador.project.ls.webservers.SSLPinning;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityTutorials extends BaseActivity {
    private RecyclerView rvTutorials;
    private RetroApi retroApi;
    private ViewDialoque viewDialoque;
    private WebView webView;
    /**
     * Keyed by category name in first-seen order, so the list adapter gets the categories in the
     * order the server listed them. It lives for the activity, so a second parse would add to the
     * lists already held.
     */
    private final LinkedHashMap<String, ArrayList<TutorialsModel>> data_map = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);
        getSupportActionBar().hide();

        // initialize must run first: the request below uses retroApi and viewDialoque, and the
        // reply handler uses webView.
        initialize();
        tutorialVideosWebviewApi();
    }

    public void back(View view) {
        ActivityTutorials.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Stops the load, detaches child views and destroys the WebView before leaving, so the
        // page's resources are released with the screen.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        finish();
        super.onBackPressed();
    }

    private void initialize() {
        rvTutorials = findViewById(R.id.rvTutorials);
        webView = findViewById(R.id.webView);
        viewDialoque = new ViewDialoque(this);
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
    }

    /**
     * Fetches the encrypted tutorial video list; its handler fills data_map and the RecyclerView.
     */
    private void getTutorialVideosApi() {
        viewDialoque.showDialog();
        retroApi.getTutorialVideos().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden before decryption, so the dialog closes even when the body cannot be
                // decrypted.
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        MCrypt mcrypt = new MCrypt();
                        byte[] decBytes = mcrypt.decrypt(response.body());
                        String decResponse = new String(decBytes).trim();
                        getTutorialVideosApiResponse(decResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                viewDialoque.hideDialog();
                Validations.networkError(ActivityTutorials.this);
            }
        });
    }

    private void getTutorialVideosApiResponse(String decResponse) {
        try {
            JSONObject jsonObject = new JSONObject(decResponse);
            // getJSONArray throws when "data" is missing. The catch below then skips the adapter
            // setup, leaving the list empty.
            JSONArray dataArr = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject jsonObject1 = dataArr.getJSONObject(i);
                TutorialsModel tutorialsModel = new TutorialsModel();
                tutorialsModel.setVideo_heading(jsonObject1.getString("video_heading"));
                tutorialsModel.setVideo_link(jsonObject1.getString("video_link"));

                // Only entries with status 1 are listed; getInt throws for a missing status, which
                // aborts the rest of the loop.
                if (jsonObject1.getInt("status") == 1) {
                    // Categories match ignoring case but are stored under the fixed spelling, so
                    // "OTHER" and "other" share one list. An entry whose category matches none of
                    // the six names is dropped.
                    if (jsonObject1.getString("category").equalsIgnoreCase("Other")) {
                        // The same get-or-create-then-append pattern repeats for every category.
                        // Example: entries Betting, Other, Betting give Betting with 2 items
                        // first, then Other with 1.
                        if (data_map.containsKey("Other")) {
                            ArrayList<TutorialsModel> arrayList = data_map.get("Other");
                            arrayList.add(tutorialsModel);
                            data_map.put("Other", arrayList);
                        } else {
                            ArrayList<TutorialsModel> arrayList = new ArrayList<>();
                            arrayList.add(tutorialsModel);
                            data_map.put("Other", arrayList);
                        }
                    }

                    if (jsonObject1.getString("category").equalsIgnoreCase("Login/Signup")) {
                        if (data_map.containsKey("Login/Signup")) {
                            ArrayList<TutorialsModel> arrayList = data_map.get("Login/Signup");
                            arrayList.add(tutorialsModel);
                            data_map.put("Login/Signup", arrayList);
                        } else {
                            ArrayList<TutorialsModel> arrayList = new ArrayList<>();
                            arrayList.add(tutorialsModel);
                            data_map.put("Login/Signup", arrayList);
                        }
                    }

                    if (jsonObject1.getString("category").equalsIgnoreCase("Betting")) {
                        if (data_map.containsKey("Betting")) {
                            ArrayList<TutorialsModel> arrayList = data_map.get("Betting");
                            arrayList.add(tutorialsModel);
                            data_map.put("Betting", arrayList);
                        } else {
                            ArrayList<TutorialsModel> arrayList = new ArrayList<>();
                            arrayList.add(tutorialsModel);
                            data_map.put("Betting", arrayList);
                        }
                    }

                    if (jsonObject1.getString("category").equalsIgnoreCase("Offers")) {
                        if (data_map.containsKey("Offers")) {
                            ArrayList<TutorialsModel> arrayList = data_map.get("Offers");
                            arrayList.add(tutorialsModel);
                            data_map.put("Offers", arrayList);
                        } else {
                            ArrayList<TutorialsModel> arrayList = new ArrayList<>();
                            arrayList.add(tutorialsModel);
                            data_map.put("Offers", arrayList);
                        }
                    }

                    if (jsonObject1.getString("category").equalsIgnoreCase("Deposit And Withdrawals")) {
                        if (data_map.containsKey("Deposit And Withdrawals")) {
                            ArrayList<TutorialsModel> arrayList = data_map.get("Deposit And Withdrawals");
                            arrayList.add(tutorialsModel);
                            data_map.put("Deposit And Withdrawals", arrayList);
                        } else {
                            ArrayList<TutorialsModel> arrayList = new ArrayList<>();
                            arrayList.add(tutorialsModel);
                            data_map.put("Deposit And Withdrawals", arrayList);
                        }
                    }

                    if (jsonObject1.getString("category").equalsIgnoreCase("Fantacy Pro")) {
                        if (data_map.containsKey("Fantacy Pro")) {
                            ArrayList<TutorialsModel> arrayList = data_map.get("Fantacy Pro");
                            arrayList.add(tutorialsModel);
                            data_map.put("Fantacy Pro", arrayList);
                        } else {
                            ArrayList<TutorialsModel> arrayList = new ArrayList<>();
                            arrayList.add(tutorialsModel);
                            data_map.put("Fantacy Pro", arrayList);
                        }
                    }
                }
            }

            // Runs once, after the loop, so the adapter sees the whole map; a parse failure part
            // way skips this step.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            rvTutorials.setLayoutManager(layoutManager);
            AdapterTutorials adapterTutorials = new AdapterTutorials(this, data_map);
            rvTutorials.setAdapter(adapterTutorials);
            adapterTutorials.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url goes straight to loadUrl, so it must be a complete URL. The caller passes the
     * reply's "url" field.
     */
    private void webViewInit(String url) {
        viewDialoque.showDialog();
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                viewDialoque.hideDialog();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(ActivityTutorials.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Wide viewport plus overview mode fit the page to the screen width; with zoom turned off,
        // the user cannot rescale it.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(url);
    }

    /**
     * The request that onCreate starts: it fetches the WebView address.
     */
    private void tutorialVideosWebviewApi() {
        viewDialoque.showDialog();
        retroApi.tutorialVideosWebview().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden here, then shown again by webViewInit if a URL arrives, so the dialog
                // stays up through the page load.
                viewDialoque.hideDialog();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        MCrypt mcrypt = new MCrypt();
                        byte[] decBytes = mcrypt.decrypt(response.body());
                        String decResponse = new String(decBytes).trim();
                        tutorialVideosWebviewApiResponse(decResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                viewDialoque.hideDialog();
                Validations.networkError(ActivityTutorials.this);
            }
        });
    }

    private void tutorialVideosWebviewApiResponse(String decResponse) {
        try {
            JSONObject jsonObject = new JSONObject(decResponse);
            // getInt throws when "code" is missing; the catch then leaves the WebView blank. Any
            // code other than 200 also leaves it blank, without a message.
            int code = jsonObject.getInt("code");
            if (code == 200) {
                webViewInit(jsonObject.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds the profile tab: it shows the stored user's greeting, phone and avatar, and turns each
 * menu row into a launcher for another screen. It also makes three server calls through RetroApi:
 * a tutorials-visibility check when the view is created, logout, and share-link. Each call shows
 * the shared progress dialog before it is queued and hides it in both callbacks. Request values
 * are encrypted with MCrypt and hex-encoded, and response bodies are decrypted with MCrypt before
 * being parsed as JSON. The view fields must be bound before listeners are attached, and retroApi
 * must be set before any call runs.
 */
package com.pritador.project.ls.ui.notifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritador.project.ls.ActivityBankAccountChangeRequestForm;
import com.pritador.project.ls.ActivityHighestWinners;
import com.pritador.project.ls.ActivityTutorials;
import com.pritador.project.ls.ActivityWebView;
import com.pritador.project.ls.DailyBhav;
import com.pritador.project.ls.HowToPlay;
import com.pritador.project.ls.MCrypt;
import com.pritador.project.ls.MainActivity;
import com.pritador.project.ls.R;
import com.pritador.project.ls.ViewDialoque;
import com.pritador.project.ls.WalletsReport;
import com.pritador.project.ls.paymero.LiveResultActivity;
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

/**
 * Fragment whose view fields and retroApi are set in onCreateView and later read by click handlers
 * and asynchronous Retrofit callbacks.
 */
public class ProfileFragment extends Fragment {

    private static final String TAG = "Notifications";
    /**
     * Most of these rows are bound in initView, but layout_winner_of_the_day and llTutorials are
     * bound directly in onCreateView.
     */
    private LinearLayout jodi_charts, panel_chart, layout_winner_of_the_day, bhavLinearLayout, llTutorials;
    private LinearLayout profileLinearLayout, privLinearLayout, howLinearLayout, aboutLinearLayout, shareLinearLayout,
            contactLinearLayout, switchLinearLayout, llHighestWinners, llCheckLiveResult, layout_profile;
    /**
     * One progress dialog shared by all three network calls, built from the host activity in
     * onCreateView before any call is made.
     */
    ViewDialoque viewDialoque;
    private ImageView ivUserPhoto;
    TextView txt_mobile, txt_username, txt_location, txt_app_version;
    LinearLayout bank_l_l;

    /**
     * Assigned near the end of onCreateView, so it is set before any click handler can run and
     * before showHideTutorialsApi queues its request.
     */
    private RetroApi retroApi;
    /**
     * Divider that is shown or hidden together with llTutorials so no stray line is left when the
     * tutorials row is hidden.
     */
    private View vSeparatorTutorials;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        txt_mobile = view.findViewById(R.id.txt_mobile);
        layout_winner_of_the_day = view.findViewById(R.id.layout_winner_of_the_day);
        txt_location = view.findViewById(R.id.txt_location);
        txt_app_version = view.findViewById(R.id.txt_app_version);
        txt_username = view.findViewById(R.id.txt_username);
        bank_l_l = view.findViewById(R.id.bank_l_l);
        llTutorials = view.findViewById(R.id.llTutorials);
        vSeparatorTutorials = view.findViewById(R.id.vSeparatorTutorials);
        ivUserPhoto = view.findViewById(R.id.ivUserPhoto);

        // Must be created before showHideTutorialsApi is called at the end of this method, since
        // that call opens the dialog at once.
        viewDialoque = new ViewDialoque(getActivity());
        // Has to run before the listener wiring below, because it assigns profileLinearLayout,
        // privLinearLayout and the other rows; calling setOnClickListener on an unassigned field
        // would throw a NullPointerException.
        initView(view);
        txt_app_version.setText("App Version 24.0");

        bank_l_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityBankAccountChangeRequestForm.class);
                startActivity(intent);
            }
        });

        profileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        privLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WalletsReport.class);
                startActivity(intent);
            }
        });
        howLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HowToPlay.class);
                startActivity(intent);
            }
        });
        layout_winner_of_the_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        shareLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink();
            }
        });

        // The user id is read at tap time rather than creation time, so the current stored value
        // is the one sent to the logout call.
        switchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = Validations.getSharedPreferences(getActivity()).getString("sp_emp_id", null);
                initLogoutCall(userId);
            }
        });
        llCheckLiveResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LiveResultActivity.class);
                startActivity(intent);
            }
        });
        llHighestWinners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityHighestWinners.class);
                startActivity(intent);
            }
        });
        bhavLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DailyBhav.class);
                startActivity(intent);
            }
        });
        // Opens the web view screen with the string extra "type" set to "chart".
        panel_chart.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityWebView.class);
                intent.putExtra("type", "chart");
                startActivity(intent);
            }
        });
        llTutorials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityTutorials.class);
                startActivity(intent);
            }
        });
        // Profile values are read once here and are not refreshed while the view exists.
        SharedPreferences sp = Validations.getSharedPreferences(getActivity());
        String emp_id = sp.getString("sp_emp_id", null);

        // If no name is stored, string concatenation turns the null into the text "null", giving
        // "Hi , null"; setText with a null contact shows an empty field.
        txt_username.setText("Hi , " + sp.getString("sp_emp_name", null));
        txt_mobile.setText(sp.getString("sp_emp_contact", null));
        txt_location.setText("");

        // Only the exact value "Male" picks the male picture and any other non-null value picks
        // the female one; with no stored gender the image from the layout stays as it is.
        String gender = sp.getString("sp_emp_gender", null);
        if (gender != null) {
            if (gender.equals("Male")) {
                ivUserPhoto.setImageResource(R.drawable.userphoto_male);
            } else {
                ivUserPhoto.setImageResource(R.drawable.userphoto_female);
            }
        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api-host.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        // All calls in this fragment go through the Retrofit instance returned by
        // SSLPinning.getRetrofit().
        retroApi = SSLPinning.getRetrofit().create(RetroApi.class);
        // Runs on every view creation; until the response arrives, the tutorials row keeps
        // whatever visibility the layout gives it.
        showHideTutorialsApi();
        return view;
    }

    /**
     * Binds the menu rows that onCreateView wires up; the ids map each field to its row in
     * fragment_notifications.
     */
    private void initView(View view) {
        profileLinearLayout = view.findViewById(R.id.profile_linear_l);
        jodi_charts = view.findViewById(R.id.about_jodi_panel);
        panel_chart = view.findViewById(R.id.about_panel);
        privLinearLayout = view.findViewById(R.id.privacy_policy_l_l);
        howLinearLayout = view.findViewById(R.id.how_tv_more);
        llHighestWinners = view.findViewById(R.id.llHighestWinners);
        shareLinearLayout = view.findViewById(R.id.share_linear);
        switchLinearLayout = view.findViewById(R.id.switch_user_tv);
        contactLinearLayout = view.findViewById(R.id.contact_us_tv);
        llCheckLiveResult = view.findViewById(R.id.llCheckLiveResult);
        bhavLinearLayout = view.findViewById(R.id.bhav_more);
    }

    /**
     * Sends the encrypted, hex-encoded user id to the logout endpoint. The body is not inspected,
     * so any successful reply with a non-null body counts as logged out. An unsuccessful status
     * code only hides the dialog, and the outer catch hides the dialog if encryption throws before
     * the request is queued.
     */
    private void initLogoutCall(String userId) {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.logout(MCrypt.bytesToHex(mcrypt.encrypt(userId)).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {

                                // Only the contact, contact status, id and password keys are
                                // cleared; the stored name and gender stay in preferences.
                                SharedPreferences.Editor editor = Validations.getSharedPreferences(getActivity()).edit();
                                editor.remove("sp_emp_contact");
                                editor.remove("sp_emp_contact_status");
                                editor.remove("sp_emp_id");
                                editor.remove("sp_password");
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so MainActivity, started next, already
                                // sees the keys as removed.
                                editor.apply();


                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                // Finishing the host activity removes the profile screen from the
                                // back stack after logout.
                                getActivity().finish();

                            } catch (Exception ex) {
                                ex.printStackTrace();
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
        } catch (Exception ex) {
            viewDialoque.hideDialog();
        }
    }

    /**
     * Requests the share link by sending a fixed encrypted key. Any exception thrown while
     * encrypting or queuing the call is caught below, and the dialog is hidden.
     */
    public void shareLink() {
        try {
            viewDialoque.showDialog();
            MCrypt mcrypt = new MCrypt();
            retroApi.ShareLink(MCrypt.bytesToHex(mcrypt.encrypt("livesatta")).trim()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    viewDialoque.hideDialog();
                    try {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The body is ciphertext; it is decrypted and trimmed before JSON
                                // parsing, and a decrypt or parse error falls through to the catch
                                // below.
                                String decResp = new String(mcrypt.decrypt(response.body())).trim();
                                JSONObject jsonObject1 = new JSONObject(decResp);
                                int code = jsonObject1.getInt("Code");
                                if (code == 200) {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                    String link = "";
                                    // Each pass overwrites link, so the last element wins: for
                                    // data [{"link":"a"},{"link":"b"}] the result is "b". An empty
                                    // array leaves link as "".
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        link = jsonObject2.getString("link");
                                    }
                                    // The chooser subject is the app's display label, resolved
                                    // from the application's label resource id.
                                    int stringId = getActivity().getApplicationInfo().labelRes;
                                    String packagename = getActivity().getPackageName();
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(stringId));
                                    // The literal colon is followed by a separate " " string, so a
                                    // link "x" yields "Install this cool application:  x" with two
                                    // spaces.
                                    String body = "Install this cool application: " + " " + link;
                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                                    startActivity(Intent.createChooser(shareIntent, "Share link:"));

                                } else {
                                    // Any Code other than 200 shows the server's message;
                                    // optString gives an empty string when "message" is absent.
                                    Toast.makeText(getActivity(), jsonObject1.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Decryption, JSON and intent errors end here; the dialog has already been
                        // hidden at the top of onResponse.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    viewDialoque.hideDialog();
                    Validations.networkError(getActivity());
                }
            });
        } catch (Exception ex) {
            viewDialoque.hideDialog();
        }
    }

    // Asks the server whether the tutorials entry should be shown
    private void showHideTutorialsApi() {
        // The request carries no parameters. A successful, non-null body is decrypted and passed
        // to showHideTutorialsApiResponse, and a network failure shows the shared network-error
        // message.
        viewDialoque.showDialog();
        retroApi.showHideTutorials().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                viewDialoque.hideDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            MCrypt mCrypt = new MCrypt();
                            // Decryption happens inside the try so a body that fails to decrypt
                            // leaves the tutorials row untouched.
                            String decResp = new String(mCrypt.decrypt(response.body())).trim();
                            showHideTutorialsApiResponse(decResp);
                        } catch (Exception e) {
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
    }

    /**
     * Expects decrypted JSON of the form {"data":{"status":n}}: status 1 shows the tutorials row
     * and its divider, and any other number hides both. A missing key or malformed text throws a
     * JSONException, which is caught here, leaving the current visibility as it was.
     */
    private void showHideTutorialsApiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            int status = dataObject.getInt("status");
            if (status == 1) {
                llTutorials.setVisibility(View.VISIBLE);
                vSeparatorTutorials.setVisibility(View.VISIBLE);
            } else {
                llTutorials.setVisibility(View.GONE);
                vSeparatorTutorials.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

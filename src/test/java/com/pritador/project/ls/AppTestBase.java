package com.pritador.project.ls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritador.project.ls.validations.Validations;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server for each test, points the app at it and gives the device a location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.GeocoderAtHome.class)
public abstract class AppTestBase {
    /** The device's geocoder: every Geocoder that the app makes finds the test's address. */
    @Implements(Geocoder.class)
    public static class GeocoderAtHome {
        static List<Address> addresses = Collections.emptyList();
        /** Thrown instead of an answer: the geocoder's service is out of reach. */
        static IOException failure;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (failure != null) throw failure;
            return latitude == 0 && longitude == 0 ? Collections.emptyList() : addresses; // no address out at sea
        }
    }

    protected StandInServer server;
    protected Application app;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(19.076);
        location.setLongitude(72.8777);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setLocality("Mumbai");
        address.setAdminArea("Maharashtra");
        address.setCountryName("India");
        address.setPostalCode("400001");
        GeocoderAtHome.addresses = Collections.singletonList(address);
        GeocoderAtHome.failure = null;
    }

    @After
    public void stopServer() {
        settle(); // no reply of this test may reach the next one
        for (ActivityController<?> controller : launched) {
            // stopped and destroyed as the system would: each leaves the event bus and its receivers
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Signs the stand-in's user in as the Sign_in screen does: the profile in the preferences, the device's MAC on the server. */
    protected JSONObject signIn(String userId) throws Exception {
        JSONObject user = server.user(userId);
        user.put("macid", Validations.getMacAddress(app));
        Validations.getSharedPreferences(app).edit()
                .putString("sp_emp_id", userId)
                .putString("sp_emp_name", user.optString("name"))
                .putString("sp_emp_last_name", user.optString("last_name"))
                .putString("sp_emp_contact", user.optString("mobile"))
                .putString("sp_emp_contact_status", user.optString("contact_status"))
                .putString("sp_password", user.optString("password"))
                .putString("sp_emp_gender", user.optString("gender"))
                .putString("sp_address", user.optString("address"))
                .putString("sp_city", user.optString("city"))
                .putString("sp_emp_state", user.optString("state"))
                .putString("sp_postcode", user.optString("postcode"))
                .putString("sp_email_google", user.optString("email"))
                .commit();
        return user;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app, type));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            launched.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the home's control opens, launched as the system would. */
    protected Activity fromHome(int control) {
        Activity home = launch(ActivityDashboard.class);
        home.findViewById(control).performClick();
        return next(home);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Runs the main looper until the server has been quiet for a while and nothing is left to run. */
    protected void settle() {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            int now = server.requestCount();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                ShadowLooper.idleMainLooper();
                return;
            }
            sleep(20);
        }
    }

    /** The next activity that the app started, launched as the system would. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no activity was started from " + from.getClass().getSimpleName());
        return launch(intent);
    }

    /** Every text (or an empty field's hint) that a person sees on the screen, in order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Covers the app's start and the guards run when a screen opens. With no stored login the launcher
 * leads to sign-in; with one it starts the dashboard and finishes. Sign-in stores the profile, and
 * the server keeps the device's MAC. The other tests change the server's MAC, the maintenance
 * flag, a VPN transport, connectivity or the location providers, then launch a screen. They check
 * the dialog, toast or next activity that follows and whether the stored login survives.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pritador.project.ls.validations.Validations;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, sign-in, and the guards that every screen runs (session, maintenance, network). */
public class StartTest extends AppTestBase {
    /**
     * With no stored login, the launcher's next activity must be the sign-in screen.
     */
    private Activity signInScreen() {
        Activity screen = next(launch(MainActivity.class));
        assertEquals(Sign_in.class, screen.getClass());
        return screen;
    }

    /**
     * settle waits for the sign-in reply before the test reads toasts or the next activity.
     */
    private void submit(Activity screen, String mobile, String password) {
        ((EditText) screen.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.mbSignIn).performClick();
        settle();
    }

    @Test
    public void signInReachesTheHomeWithTheProfile() {
        Activity screen = signInScreen();
        // These credentials belong to user 101, as the stored sp_emp_id shows.
        submit(screen, "9876543210", "ravi@123");
        Activity home = next(screen);
        assertEquals(ActivityDashboard.class, home.getClass());
        assertTrue(visibleTexts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Hi , Ravi", "9876543210")));
        SharedPreferences prefs = Validations.getSharedPreferences(app);
        assertEquals("101", prefs.getString("sp_emp_id", null));
        assertEquals("Kumar", prefs.getString("sp_emp_last_name", null));
        assertEquals("400001", prefs.getString("sp_postcode", null));
        // The MAC the server keeps equals the one Validations reads from this device.
        assertEquals("the server keeps the MAC that the user signed in with",
                Validations.getMacAddress(app), server.macid("101"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowAMessage() {
        Activity screen = signInScreen();
        // The request count is taken first. Empty mobile is checked before empty password, and
        // neither sends anything.
        int requests = server.requestCount();
        submit(screen, "", "ravi@123");
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        submit(screen, "9876543210", "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing is sent", requests, server.requestCount());
        // A wrong password is sent and refused: a toast, no next activity and no stored id.
        submit(screen, "9876543210", "wrong");
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(Validations.getSharedPreferences(app).getString("sp_emp_id", null));
    }

    @Test
    public void theLauncherSendsASignedInUserHome() throws Exception {
        signIn("102");
        Activity launcher = launch(MainActivity.class);
        // The launcher itself starts the dashboard for a stored login and finishes.
        assertEquals(ActivityDashboard.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aReplyForAnotherDeviceEndsTheSession() throws Exception {
        signIn("101");
        // A different MAC on the server makes the screen's reply look as if it came from another
        // device.
        server.user("101").put("macid", "aa:bb:cc:dd:ee:ff");
        Activity screen = launch(ActivityDepositWithdrawal.class);
        // Polls with peek so that waiting does not use up the started intent.
        waitFor("sign-in screen", () -> Sign_in.class.getName().equals(startedClass(screen)));
        assertEquals("Your session is expired", ShadowToast.getTextOfLatestToast());
        assertNull(Validations.getSharedPreferences(app).getString("sp_emp_id", null));
        // Besides the toast, the local id is cleared and the server's macid reset to "".
        assertEquals("the server ended the session", "", server.macid("101"));
    }

    @Test
    public void withAVpnOnTheSessionCheckShowsTheVpnDialogInstead() throws Exception {
        signIn("101");
        // The same MAC mismatch, but with a VPN transport on the active network. The VPN dialog
        // shows instead, nothing starts, and the login is kept.
        server.user("101").put("macid", "aa:bb:cc:dd:ee:ff");
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), vpn);
        Activity screen = launch(ActivityDepositWithdrawal.class);
        waitFor("vpn dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Vpn Enabled"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("101", Validations.getSharedPreferences(app).getString("sp_emp_id", null));
    }

    @Test
    public void maintenanceShowsItsDialogWhoseOkLogsOutAndEndsTheApp() throws Exception {
        signIn("101");
        // With maintenance set to 1, the dialog shows as soon as the dashboard launches.
        server.data.put("maintenance", 1);
        Activity home = launch(ActivityDashboard.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("The app is under maintenance. Please try again later."));
        // If the neutral button exits the process, checkExit turns the exit into a
        // SecurityException so the test JVM keeps running. checkPermission allows every other
        // check.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            waitFor("the app to end", home::isFinishing);
        } catch (SecurityException expected) {
            // An exit must carry status 0. If no exit happens, the wait for the screen to finish
            // ends the try instead.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Puts the previous manager back so later tests run without it.
            System.setSecurityManager(before);
        }
        // Either way, the dashboard ends, the server's macid is cleared and the stored id is gone.
        assertTrue(home.isFinishing());
        assertEquals("", server.macid("101"));
        assertNull(Validations.getSharedPreferences(app).getString("sp_emp_id", null));
    }

    @Test
    public void noInternetShowsItsDialogUntilTheNetworkReturns() throws Exception {
        signIn("101");
        Activity home = launch(ActivityDashboard.class);
        // Disconnecting shows the no-internet dialog; reconnecting dismisses it.
        setConnected(home, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("No internet connection. Please check your network."));
        setConnected(home, true);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withTheDeviceLocationOffTheScreensStillOpen() throws Exception {
        signIn("101");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Both location providers are turned off, and the two screens opened from home must still
        // open without finishing.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity reports = fromHome(R.id.privacy_policy_l_l);
        assertTrue(reports instanceof WalletsReport);
        Activity deposit = fromHome(R.id.mbDepositWithdrawal);
        assertTrue(deposit instanceof ActivityDepositWithdrawal);
        assertFalse(reports.isFinishing() || deposit.isFinishing());
    }

    /**
     * Replaces the active network info with a Wi-Fi network in the given state. It then broadcasts
     * CONNECTIVITY_ACTION so the app's receivers react, and settles.
     */
    private void setConnected(Activity activity, boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private static String startedClass(Activity activity) {
        // Peeks rather than takes, so polling can repeat without removing the intent.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}

/*
 * Checks the deposit and withdrawal screen and its deposit tab against the server: the balance,
 * which tabs show, which deposit methods the server turns on, and how location handling affects
 * them. Most tests start from openDeposit, which signs in as user 101 and reaches the screen from
 * the home. The others build the activity with Robolectric so they can drive pause, resume and
 * destroy. Sub-screens are found by fragment tag. Tests edit server.data or GeocoderAtHome's
 * static fields before opening the screen, so that the next requests see the change.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pritador.project.ls.validations.Validations;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

/** ActivityDepositWithdrawal (balance, tabs) and DepositFragment (which deposit methods the server offers). */
public class DepositWithdrawalTest extends DepositTestBase {
    /**
     * The balance shown is the server's wallet value for user 101, and both tabs are present in
     * order.
     */
    @Test
    public void homeOpensBalanceAndBothTabs() throws Exception {
        openDeposit();

        assertEquals("5000", ((TextView) screen.findViewById(R.id.txt_wallet_amount)).getText().toString());
        TabLayout tabs = screen.findViewById(R.id.tablayout_reports);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Deposit", tabs.getTabAt(0).getText().toString());
        assertEquals("Withdrawal", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void balanceIsFetchedAgainOnEveryResume() throws Exception {
        signIn("101");
        ActivityController<ActivityDepositWithdrawal> controller =
                Robolectric.buildActivity(ActivityDepositWithdrawal.class).setup();
        settle();
        TextView balance = controller.get().findViewById(R.id.txt_wallet_amount);
        assertEquals("5000", balance.getText().toString());

        // Changing the server's wallet and then cycling pause and resume must show the new value,
        // so the balance is requested on resume, not only on create.
        server.user("101").put("wallet", "7250");
        controller.pause().resume();
        settle();
        assertEquals("7250", balance.getText().toString());

        // An empty wallet value leaves the field empty and raises a toast.
        server.user("101").put("wallet", "");
        controller.pause().resume();
        settle();
        assertEquals("", balance.getText().toString());
        assertEquals("Wallet Balance not Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideWithdrawExtraAndWithdrawCloseEventLeaveDepositAlone() throws Exception {
        signIn("101");
        // With the hide_withdraw extra, the screen builds only the deposit tab.
        screen = launch(new Intent(app, ActivityDepositWithdrawal.class).putExtra("hide_withdraw", true));
        TabLayout tabs = screen.findViewById(R.id.tablayout_reports);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Deposit", tabs.getTabAt(0).getText().toString());

        screen = launch(ActivityDepositWithdrawal.class);
        tabs = screen.findViewById(R.id.tablayout_reports);
        assertEquals(2, tabs.getTabCount());
        // On a screen opened without the extra, posting this event on the default EventBus must
        // drop the withdrawal tab while the deposit tab stays first.
        EventBus.getDefault().post(new WithdrawCloseEvent());
        settle();
        assertEquals(1, tabs.getTabCount());
        assertEquals("Deposit", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void serverChoosesTheMethodsAndTheFirstVisibleOneOpens() throws Exception {
        openDeposit();
        RadioButton automatic = screen.findViewById(R.id.rbAutomatic);
        RadioButton manual = screen.findViewById(R.id.rbManual);
        RadioButton instant = screen.findViewById(R.id.rbInstant);
        // The server's data turns the automatic method off, so its radio is gone; the labels on
        // the other two radios also come from the server.
        assertEquals(View.GONE, automatic.getVisibility());
        assertEquals("Bank / UPI Transfer", manual.getText().toString());
        assertEquals("Instant UPI", instant.getText().toString());
        // Manual is the first visible method, so it is checked and its sub-screen, tagged Manual,
        // shows its deposit button.
        assertTrue(manual.isChecked());
        assertEquals(View.VISIBLE, view("Manual", R.id.mbDeposit).getVisibility());

        // Picking Instant swaps in the sub-screen tagged Instant.
        instant.performClick();
        settle();
        assertEquals(View.VISIBLE, view("Instant", R.id.mbDeposit).getVisibility());
    }

    @Test
    public void hiddenMethodsAreSkipped() throws Exception {
        JSONArray methods = deposits().getJSONArray("methods");
        // Method 0 drives the automatic radio: status 1 shows it, and paymenttype becomes its
        // label.
        methods.getJSONObject(0).put("status", 1).put("paymenttype", "Auto Pay");
        openDeposit();
        assertEquals("Auto Pay", ((RadioButton) screen.findViewById(R.id.rbAutomatic)).getText().toString());
        assertTrue(visibleTexts(screen.findViewById(R.id.llContainer)).contains("Automatic Deposit"));

        // Turning methods 0 and 1 off hides automatic and manual, which leaves Instant as the
        // first visible method, so it is checked and shown.
        methods.getJSONObject(0).put("status", 0);
        methods.getJSONObject(1).put("status", 0);
        screen = launch(ActivityDepositWithdrawal.class);
        assertEquals(View.GONE, screen.findViewById(R.id.rbManual).getVisibility());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbInstant)).isChecked());
        assertEquals(View.VISIBLE, view("Instant", R.id.mbDeposit).getVisibility());
    }

    @Test
    public void theGeocoderOutOfReachOrAnAddressWithoutCountryStopsNoDeposit() throws Exception {
        GeocoderAtHome.failure = new IOException("no network");
        openDeposit();
        // Each round sends a manual deposit with its own UTR, so the last stored request proves
        // that this round's deposit went through. In the first round the geocoder throws; in the
        // second it returns an address without a country.
        for (String utr : new String[]{"400198765432", "400198765433"}) {
            assertTrue(((RadioButton) screen.findViewById(R.id.rbManual)).isChecked()); // the methods loaded
            type("Manual", R.id.etUtr, utr);
            type("Manual", R.id.etAmount, "1500");
            click("Manual", R.id.mbDeposit);
            assertEquals(utr, requests().getJSONObject(requests().length() - 1).getString("utr"));

            GeocoderAtHome.failure = null;
            GeocoderAtHome.addresses.get(0).setCountryName(null);
            // Relaunched so that the second round runs against the changed geocoder.
            screen = launch(ActivityDepositWithdrawal.class);
        }
    }

    @Test
    public void withoutAFixTheSavedPositionIsGeocoded() throws Exception {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // With no last known network position, the screen falls back to the position saved under
        // sp_location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        Validations.getSharedPreferences(app).edit().putString("sp_location", "19.076,72.8777").commit();
        openDeposit();
        // The geocoded state reaches the maintenance-mode and payment show/hide requests as state,
        // and the manual deposit request as geo_state.
        assertEquals("Maharashtra", server.lastFields.get("appmaintenancemode").get("state"));
        assertEquals("Maharashtra", server.lastFields.get("paymentShowHide").get("state"));
        click("Manual", R.id.ivRpPay);
        type("Manual", R.id.etAmount, "1500");
        click("Manual", R.id.mbDeposit);
        assertEquals("Maharashtra", server.lastFields.get("rushPayManual").get("geo_state"));
    }

    @Test
    public void leavingTheScreenEndsEveryLocationUpdate() throws Exception {
        signIn("101");
        ActivityController<ActivityDepositWithdrawal> controller =
                Robolectric.buildActivity(ActivityDepositWithdrawal.class).setup();
        screen = controller.get();
        settle();
        // Sends a manual deposit, then an instant one with the second UPI type, then taps withdraw
        // on the withdrawal tab, so all of these sub-screens have run before the listeners are
        // counted.
        type("Manual", R.id.etUtr, "400198765432");
        type("Manual", R.id.etAmount, "1500");
        click("Manual", R.id.mbDeposit);
        screen.findViewById(R.id.rbInstant).performClick();
        settle();
        ((Spinner) view("Instant", R.id.spinner_upi_type)).setSelection(1);
        type("Instant", R.id.etAmount, "1000");
        settle();
        click("Instant", R.id.mbDeposit);
        ((ViewPager) screen.findViewById(R.id.viewpager_reports)).setCurrentItem(1);
        settle();
        // The withdrawal fragment is found by its type rather than by a tag.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WithdrawalFragment) fragment.requireView().findViewById(R.id.bWithdraw).performClick();
        }
        settle();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        assertEquals(5, shadowOf(locationManager).getLocationUpdateListeners().size()); // the screen and its four sub-screens

        // Driving the full teardown must leave no location listener registered.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(), shadowOf(locationManager).getLocationUpdateListeners());
    }

    /** The deposit screen opened with the location permission not yet given; the user answers the request. */
    private void answerPermission(boolean allow) throws Exception {
        // Denying the permission first makes the screen ask when it opens, and no sub-screen loads
        // until there is an answer.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openDeposit();
        assertNull("no sub-screen before the answer", screen.getSupportFragmentManager().findFragmentByTag("Manual"));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Granting before delivering the result keeps the app's permission check consistent with
        // the result array.
        if (allow) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer is delivered by calling the callback directly, with the request's own code
        // and permissions.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        settle();
    }

    /**
     * Allowing location loads the methods as if the permission had been given from the start:
     * Manual is checked and shown.
     */
    @Test
    public void allowingLocationWhenAskedLoadsTheMethods() throws Exception {
        answerPermission(true);
        assertTrue(((RadioButton) screen.findViewById(R.id.rbManual)).isChecked());
        assertEquals(View.VISIBLE, view("Manual", R.id.mbDeposit).getVisibility());
    }

    /**
     * Refusing shows a dialog with the permission title and message, and loads no sub-screen.
     */
    @Test
    public void refusingLocationWhenAskedExplainsAndAsksAgain() throws Exception {
        answerPermission(false);
        assertTrue(dialogTexts().containsAll(Arrays.asList("Location Permission", "Allow location permission")));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("Manual"));
    }
}

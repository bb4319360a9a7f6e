/*
 * Drives the withdrawal tab end to end. Each test signs a user in, opens the deposit/withdrawal
 * screen from home, moves the pager to page 1 and takes that fragment's view. It then types and
 * taps, and checks both the widgets and the server's JSON data that the requests change. Tests
 * edit server.data before or between taps to make a request fail, block the account, or fall
 * outside the allowed hours. The user object returned by signIn is read after taps and shows the
 * new wallet, so it is the server's live record.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pritador.project.ls.validations.Validations;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The Withdrawal tab of ActivityDepositWithdrawal against the stand-in server. */
public class WithdrawalTest extends AppTestBase {
    /**
     * Set by openTab; the tests read started intents from it and look up its tab layout.
     */
    private ActivityDepositWithdrawal host;
    /**
     * Root view of the withdrawal fragment; it stays null if no WithdrawalFragment is attached,
     * and every lookup helper would then throw.
     */
    private View tab;

    /** Signs the user in, opens deposit/withdrawal from the home and selects the Withdrawal tab. */
    private JSONObject openTab(String userId) throws Exception {
        JSONObject user = signIn(userId);
        // The cast assumes the home button opens ActivityDepositWithdrawal; any other activity
        // makes the test fail with a ClassCastException.
        host = (ActivityDepositWithdrawal) fromHome(R.id.mbDepositWithdrawal);
        ((ViewPager) host.findViewById(R.id.viewpager_reports)).setCurrentItem(1);
        // The pager change is settled before the fragments are searched, so the second page's
        // fragment has a view to take.
        settle();
        // If more than one WithdrawalFragment is attached, the last one in the manager's list
        // wins.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WithdrawalFragment) tab = fragment.getView();
        }
        return user;
    }

    private View view(int id) {
        return tab.findViewById(id);
    }

    private TextView field(int id) {
        return tab.findViewById(id);
    }

    /** Clears the field and types the text key by key at the cursor, as a keyboard does. */
    private void type(int id, String text) {
        // The field is emptied first, so the cursor starts at 0 and typing builds the text from
        // nothing.
        field(id).setText("");
        for (char key : text.toCharArray()) {
            Editable editable = field(id).getEditableText(); // a watcher's setText replaces it
            // Replacing the current selection inserts the key at the cursor, as a keyboard does.
            // Typing 1500 passes through 1, 15, 150 and 1500, and text watchers fire at each step.
            editable.replace(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable), String.valueOf(key));
        }
        settle();
    }

    private void tap(int id) {
        // isShown also needs every ancestor to be visible. performClick would still run the
        // listener of a hidden view, so this check makes a tap on a hidden button fail the test.
        assertTrue(tab.findViewById(id).isShown());
        tab.findViewById(id).performClick();
        settle();
    }

    private JSONObject account(String userId) throws Exception {
        // This is the per-user withdrawal record, separate from the user returned by signIn;
        // getJSONObject throws if the user has none.
        return server.data.getJSONObject("withdrawals").getJSONObject("users").getJSONObject(userId);
    }

    private AlertDialog dialog() {
        // Dismissed dialogs stay in the shown list, so only one that is still showing counts; null
        // means no alert is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void verifiedUserWithdraws() throws Exception {
        JSONObject user = openTab("101");
        // User 101 starts verified, with a wallet of 5000 and bank and UPI details already saved.
        // The account field is locked and the UPI verify button is hidden.
        assertEquals("5000", field(R.id.wallet_text_v_withdraw).getText().toString());
        assertEquals("123456789012", field(R.id.edt_account_number).getText().toString());
        assertFalse(view(R.id.edt_account_number).isEnabled());
        assertEquals("ravi@okaxis", field(R.id.txtUpiId).getText().toString());
        assertFalse(view(R.id.btnVerifyUpiId).isShown());

        // The drawable object is kept so that assertNotSame can prove regen put in a new captcha
        // image.
        Object captcha = ((ImageView) view(R.id.image)).getDrawable();
        tap(R.id.regen);
        assertNotSame(captcha, ((ImageView) view(R.id.image)).getDrawable());

        type(R.id.edit_amount_edt_withdraw, "1500");
        tap(R.id.bWithdraw);
        waitFor("the result", () -> dialog() != null);
        assertTrue(visibleTexts(dialog().getWindow().getDecorView()).contains("Payment Result 1500 INR"));
        // The wallet falls from 5000 to 3500 after withdrawing 1500.
        assertEquals("3500", user.getString("wallet"));
        JSONObject record = server.data.getJSONObject("withdrawals").getJSONArray("records").getJSONObject(0);
        assertEquals("101", record.getString("user_id"));
        assertEquals("1500", record.getString("amount"));
        assertEquals("Maharashtra", record.getString("state"));

        // Confirming the result opens the dashboard, and a fresh screen reads the new balance back
        // from the server.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityDashboard.class.getName(), home.getComponent().getClassName());
        ActivityDepositWithdrawal again = launch(ActivityDepositWithdrawal.class);
        assertEquals("3500", ((TextView) again.findViewById(R.id.txt_wallet_amount)).getText().toString());
    }

    @Test
    public void aFailedRequestLetsTheNextTapSendAgain() throws Exception {
        JSONObject user = openTab("101");
        JSONObject hours = server.data.getJSONObject("withdrawals").getJSONObject("hours");
        server.data.getJSONObject("withdrawals").remove("hours"); // the server fails on this request
        type(R.id.edit_amount_edt_withdraw, "1500");
        tap(R.id.bWithdraw);
        // The failed request leaves the wallet at 5000; the second tap resends it without
        // retyping, so the failure does not block later taps.
        assertEquals("5000", user.getString("wallet"));
        // Putting the same hours object back lets the next request succeed.
        server.data.getJSONObject("withdrawals").put("hours", hours);
        tap(R.id.bWithdraw);
        waitFor("the result", () -> dialog() != null);
        assertEquals("3500", user.getString("wallet"));
    }

    @Test
    public void withdrawsWithTheGeocoderOutOfReachOrAnAddressWithoutCountry() throws Exception {
        JSONObject user = openTab("101");
        type(R.id.edit_amount_edt_withdraw, "1500");
        // A geocoder failure must not stop the withdrawal: 5000 minus 1500 leaves 3500.
        GeocoderAtHome.failure = new IOException("no network");
        tap(R.id.bWithdraw);
        waitFor("the first withdrawal", () -> "3500".equals(user.optString("wallet")));
        // The static failure is cleared so the second tap gets the address list, now with a null
        // country, which takes a further 1500 and leaves 2000.
        GeocoderAtHome.failure = null;
        GeocoderAtHome.addresses.get(0).setCountryName(null);
        tap(R.id.bWithdraw);
        waitFor("the second withdrawal", () -> "2000".equals(user.optString("wallet")));
    }

    @Test
    public void newUserWithdrawsThroughKyc() throws Exception {
        JSONObject user = openTab("102");
        // User 102 has no KYC yet: the KYC section is shown and UPI verification stays hidden.
        assertTrue(view(R.id.llKycVerifyUpiNewUser).isShown());
        assertFalse(view(R.id.btnVerifyUpiId).isShown());
        type(R.id.edt_account_holder_name, "Priya Sharma");
        type(R.id.edt_account_number, "112233445566");
        type(R.id.edt_ifsc_code, "hdfc0000060");
        // The lowercase input is shown uppercased, and a valid code fills the bank name by itself.
        assertEquals("HDFC0000060", field(R.id.edt_ifsc_code).getText().toString());
        assertEquals("HDFC Bank", field(R.id.edt_bank_name).getText().toString());
        type(R.id.txtAadhaarNumber, "234567890123");
        tap(R.id.btnVerifyAadhaar);
        String otp = "054321"; // the OTP that reached Priya's phone begins with 0
        // The server expects this OTP for the Aadhaar request; the leading 0 checks that the OTP
        // travels as text, because a number would lose it.
        server.data.getJSONObject("withdrawals").getJSONObject("otps").getJSONObject("client_1").put("otp", otp);
        type(R.id.txtAadhaarVerifyOtp, otp);
        type(R.id.txtUpiId, "priya@okicici");
        type(R.id.edit_amount_edt_withdraw, "200");

        // Each tap on Withdraw moves one stage on: the first saves KYC and bank details, the
        // second verifies the UPI, and the third pays out.
        tap(R.id.bWithdraw); // KYC and bank details saved; the UPI is still to verify
        assertEquals("Please verify UPI", ShadowToast.getTextOfLatestToast());
        assertEquals(1, account("102").getInt("kyc"));
        assertEquals("112233445566", account("102").getJSONObject("bank").getString("account_number"));
        assertFalse(view(R.id.llKYC).isShown());
        tap(R.id.bWithdraw); // the UPI verified
        assertEquals("priya@okicici", account("102").getString("upi"));
        assertFalse(view(R.id.txtUpiId).isEnabled());
        tap(R.id.bWithdraw);
        waitFor("the result", () -> dialog() != null);
        assertTrue(visibleTexts(dialog().getWindow().getDecorView()).contains("Payment Result 200 INR"));
        // The wallet ends at 50 after withdrawing 200, so this user started with 250.
        assertEquals("50", user.getString("wallet"));
    }

    private void snackbarShows(String text) {
        waitFor(text, () -> {
            // The loop idles 100 ms each time it polls, so the animated snackbar gets time to
            // appear.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // it comes in, animated
            return visibleTexts(tab).contains(text);
        });
        // Idling 5 seconds lets the snackbar leave, so the next check cannot match an old message.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // and goes before the next tap
    }

    @Test
    public void amountRulesAndPan() throws Exception {
        JSONObject user = openTab("101");
        // The checks run in order. An empty amount counts as 0, 6000 is more than the 5000 wallet,
        // and 4500 is over the 4000 limit. The limit message has two spaces and must match
        // exactly.
        tap(R.id.bWithdraw);
        snackbarShows("AMOUNT SHOULD NOT BE 0 FOR WITHDRAW!");
        type(R.id.edit_amount_edt_withdraw, "6000");
        tap(R.id.bWithdraw);
        snackbarShows("AMOUNT SHOULD BE LESS OR EQUAL TO WALLET BALANCE FOR WITHDRAW!");
        type(R.id.edit_amount_edt_withdraw, "4500");
        tap(R.id.bWithdraw);
        snackbarShows("Minimum 100 - Maximum  4000 Per Withdrawal");
        assertFalse(view(R.id.llPAN).isShown());
        type(R.id.edit_amount_edt_withdraw, "3000");
        tap(R.id.bWithdraw);
        // 3000 is within the limits but above 2000, so the PAN section opens and nothing is
        // withdrawn.
        assertEquals("Pan Card Is Mandatory For Withdrawal More Than Rs.2000", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.llPAN).isShown());
        assertEquals("5000", user.getString("wallet"));

        // A nine-character PAN is refused on the device. The next one has a valid form but the
        // server says it does not match the name. Only the third is saved and closes the section.
        type(R.id.txtPANNumber, "ABCPK1234");
        tap(R.id.btnVerifyPAN);
        assertEquals("Please Enter Valid PAN Number", ShadowToast.getTextOfLatestToast());
        type(R.id.txtPANNumber, "BQRPS5678K");
        tap(R.id.btnVerifyPAN);
        assertEquals("PAN details do not match your name", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.llPAN).isShown());
        type(R.id.txtPANNumber, "ABCPK1234F");
        tap(R.id.btnVerifyPAN);
        assertEquals("PAN verified", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.llPAN).isShown());
        assertEquals("ABCPK1234F", account("101").getString("pan"));
    }

    @Test
    public void refusedUpiLocksAfterThreeTries() throws Exception {
        // An empty UPI marks the account unverified, which hides the amount section.
        account("101").put("upi", "");
        openTab("101");
        assertFalse(view(R.id.llEnterAmount).isShown());
        tap(R.id.btnVerifyUpiId);
        // With the field empty, the tap only sets an error on it.
        assertEquals("Enter Upi Id", field(R.id.txtUpiId).getError().toString());
        type(R.id.txtUpiId, "ravi@okicici");
        // Three refusals in a row lock the UPI: the support text shows, the button hides, the
        // field is disabled, and nothing is saved to the account.
        for (int i = 0; i < 3; i++) {
            tap(R.id.btnVerifyUpiId);
            assertEquals("UPI ID is not registered to the account holder", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(view(R.id.tvUpiVerifySupport).isShown());
        assertFalse(view(R.id.btnVerifyUpiId).isShown());
        assertFalse(view(R.id.txtUpiId).isEnabled());
        assertEquals("", account("101").getString("upi"));
    }

    /** Fills the new user's form as a person would, up to the amount. */
    private void fillNewUser(String accountNumber, String otp) {
        type(R.id.edt_account_holder_name, "Priya Sharma");
        type(R.id.edt_account_number, accountNumber);
        type(R.id.edt_ifsc_code, "HDFC0000060");
        type(R.id.txtAadhaarNumber, "234567890123");
        tap(R.id.btnVerifyAadhaar);
        // The OTP comes from the caller; the tests pass 123456, which the server refuses.
        type(R.id.txtAadhaarVerifyOtp, otp);
        type(R.id.txtUpiId, "priya@okicici");
        type(R.id.edit_amount_edt_withdraw, "200");
    }

    @Test
    public void theKycCameraIsHandedAContentUri() throws Exception {
        openTab("102");
        tap(R.id.radio_camera);
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content URI, since Android 7 and later throw FileUriExposedException
        // for a file URI passed in an intent.
        assertEquals("content://com.pritador.project.ls.provider/external/Pic.jpg", output.toString());
    }

    @Test
    public void kycRefusals() throws Exception {
        openTab("102");
        // A 1 in the fifth place fails validation: the error is set and the bank name stays empty.
        type(R.id.edt_ifsc_code, "HDFC1000060");
        assertEquals("Please enter valid IFSC code", field(R.id.edt_ifsc_code).getError().toString());
        assertEquals("", field(R.id.edt_bank_name).getText().toString());
        type(R.id.txtAadhaarNumber, "999999999999");
        tap(R.id.btnVerifyAadhaar);
        assertEquals("Enter Valid Aadhaar Number", ShadowToast.getTextOfLatestToast());

        // A complete form with a wrong OTP is refused: KYC stays 0 and the KYC section remains.
        fillNewUser("112233445566", "123456");
        tap(R.id.bWithdraw);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account("102").getInt("kyc"));
        assertTrue(view(R.id.llKYC).isShown());
    }

    @Test
    public void blockedAccountBlocksTheDeviceAndSignsOut() throws Exception {
        JSONObject user = openTab("102");
        // With this account number the withdrawal ends in a block: the user is sent to sign-in,
        // the stored employee id is removed, the device is recorded under 102 and the macid is
        // cleared.
        fillNewUser("998877665544", "123456");
        tap(R.id.bWithdraw);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(Sign_in.class.getName(), next.getComponent().getClassName());
        assertFalse(Validations.getSharedPreferences(app).contains("sp_emp_id"));
        assertEquals("102", server.data.getJSONObject("withdrawals").getJSONObject("blocked").getJSONArray("devices")
                .getJSONObject(0).getString("user_id"));
        assertEquals("", user.getString("macid"));
    }

    @Test
    public void blockMessageHidesTheTab() throws Exception {
        // A non-empty block message shows a dialog as soon as the tab opens; after it is confirmed
        // only one tab is left.
        account("101").put("blockmsg", "Withdrawals are paused for your account");
        openTab("101");
        waitFor("the block dialog", () -> dialog() != null);
        assertTrue(visibleTexts(dialog().getWindow().getDecorView()).containsAll(
                Arrays.asList("Withdrawal Block", "Withdrawals are paused for your account")));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, ((TabLayout) host.findViewById(R.id.tablayout_reports)).getTabCount());
    }

    @Test
    public void outsideTheHoursShowsTheTiming() throws Exception {
        // The window starts two hours ahead and lasts one hour, so the current hour is never
        // inside it. At 10:xx it runs from 12 to 13, and at 22:xx from 0 to 1.
        int from = (LocalTime.now().getHour() + 2) % 24;
        server.data.getJSONObject("withdrawals").getJSONObject("hours").put("from", from).put("to", from + 1);
        JSONObject user = openTab("101");
        type(R.id.edit_amount_edt_withdraw, "1500");
        tap(R.id.bWithdraw);
        waitFor("the timing dialog", () -> dialog() != null);
        assertTrue(visibleTexts(dialog().getWindow().getDecorView()).containsAll(Arrays.asList("Withdrawal Timing",
                "Withdrawals are accepted from " + from + ":00 to " + (from + 1) + ":00 only")));
        // A refused request leaves the wallet at 5000, and confirming the dialog goes back to the
        // dashboard.
        assertEquals("5000", user.getString("wallet"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(ActivityDashboard.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}

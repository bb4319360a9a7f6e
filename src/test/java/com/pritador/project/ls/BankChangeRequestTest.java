/*
 * Checks the bank account change form end to end against the test server. A valid request is
 * stored as pending, and reopening the form then shows it read-only; empty or malformed fields set
 * error messages and nothing is sent. A third test sets a wallet value on the server and checks
 * that both wallet screens show it verbatim. Each test signs a user in first, and relies on
 * AppTestBase for server lifecycle, looper draining and activity teardown.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Issue 9: the bank account change request form, and the two wallet-balance screens. */
public class BankChangeRequestTest extends AppTestBase {
    /**
     * Field ids in on-screen order. fill, the error messages and the values expected after
     * reopening are all indexed by this array, so its order must match theirs.
     */
    private static final int[] FIELDS = {R.id.txtName, R.id.txtAcNo, R.id.txtIfsc, R.id.txtBankName, R.id.txtUpiId,
            R.id.txtAadhaarNo};

    private static EditText field(Activity form, int id) {
        return form.findViewById(id);
    }

    /**
     * Sets the first values.length fields in FIELDS order and leaves the rest untouched; more than
     * six values throws ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity form, String... values) {
        for (int i = 0; i < values.length; i++) field(form, FIELDS[i]).setText(values[i]);
    }

    /** The KYC alert that the form shows 100 ms after a reply without a pending request; its OK closes it. */
    private static void closeKycAlert() {
        // Advancing the main looper's clock by 200 ms covers the 100 ms delay, so the alert is
        // already shown when the latest dialog is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Dialog kyc = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(kyc.getWindow().getDecorView()).get(0).startsWith("Make sure the bank account"));
        kyc.findViewById(R.id.btnOk).performClick();
        assertFalse(kyc.isShowing());
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * string exactly, or null when nothing matches. contentEquals compares characters, so styled
     * text matches too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void requestIsSentAndTheNextOpeningShowsItPending() throws Exception {
        signIn("101");
        Activity form = fromHome(R.id.bank_l_l);
        closeKycAlert();
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnBankAccountChangeRequestForm).getVisibility());

        fill(form, "Ravi Kumar", "123456789012", "SBIN0000300");
        // The bank name is never typed: the form fills it after the IFSC is entered, and the test
        // waits for that before going on.
        waitFor("the bank name", () -> "State Bank of India".equals(field(form, R.id.txtBankName).getText().toString()));
        field(form, R.id.txtUpiId).setText("ravi@upi");
        field(form, R.id.txtAadhaarNo).setText("234567890123");
        form.findViewById(R.id.btnBankAccountChangeRequestForm).performClick();
        // Polls until an AlertDialog is the latest dialog, since the server's reply arrives on
        // another thread.
        waitFor("the reply", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(reply.getWindow().getDecorView())
                .contains("Your bank account change request has been submitted."));
        reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK on the reply must start the dashboard with FLAG_ACTIVITY_CLEAR_TOP. The test checks
        // that flag bit alone rather than the whole flags value.
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityDashboard.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        JSONObject stored = server.data.getJSONObject("bank_requests").getJSONObject("101");
        assertEquals("pending", stored.getString("status"));
        assertEquals("123456789012", stored.getString("account_number"));
        assertEquals("234567890123", stored.getString("adharnumber"));

        // With a pending request on the server, the second opening shows a pending AlertDialog
        // instead of the KYC alert. It fills every field from the stored request and disables each
        // one.
        Activity again = launch(ActivityBankAccountChangeRequestForm.class);
        String message = "Your bank account change request is pending approval.";
        AlertDialog pending = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(pending.getWindow().getDecorView()).contains(message));
        String[] shown = {"Ravi Kumar", "123456789012", "SBIN0000300", "State Bank of India", "ravi@upi", "234567890123"};
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(shown[i], field(again, FIELDS[i]).getText().toString());
            assertFalse(field(again, FIELDS[i]).isEnabled());
        }
        pending.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TextView notice = again.findViewById(R.id.tvKycVerifyAlertString);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(message, notice.getText().toString());
        assertEquals(Color.RED, notice.getCurrentTextColor());
        assertEquals(View.GONE, again.findViewById(R.id.btnBankAccountChangeRequestForm).getVisibility());
    }

    @Test
    public void eachFieldIsCheckedBeforeAnythingIsSent() throws Exception {
        signIn("101");
        Activity form = launch(ActivityBankAccountChangeRequestForm.class);
        closeKycAlert();
        View submit = form.findViewById(R.id.btnBankAccountChangeRequestForm);
        submit.performClick();
        String[] messages = {"Please enter bank holder name", "Please enter valid bank account number",
                "Please enter valid IFSC code", "Please enter bank name", "Enter Upi Id", "Enter Aadhaar Number"};
        for (int i = 0; i < FIELDS.length; i++) assertEquals(messages[i], field(form, FIELDS[i]).getError().toString());

        // Only the account number and IFSC are malformed here. After the click their errors remain
        // and the four valid fields' errors are cleared; settle lets any request finish before
        // bank_requests is checked.
        fill(form, "Ravi Kumar", "12AB", "SBIN00003X", "State Bank of India", "ravi@upi", "234567890123");
        submit.performClick();
        settle();
        assertEquals(messages[1], field(form, R.id.txtAcNo).getError().toString());
        assertEquals(messages[2], field(form, R.id.txtIfsc).getError().toString());
        for (int id : new int[]{R.id.txtName, R.id.txtBankName, R.id.txtUpiId, R.id.txtAadhaarNo}) {
            assertNull(field(form, id).getError());
        }
        assertFalse(server.data.getJSONObject("bank_requests").has("101"));
    }

    @Test
    public void walletScreensShowTheBalanceThatTheServerHolds() throws Exception {
        signIn("102");
        server.user("102").put("wallet", "180.50");
        // The wallet is set on the server after sign-in, so each screen has to fetch it when it
        // opens; "180.50" checks that the value is shown without reformatting.
        for (Class<? extends Activity> screen : new Class[]{ActivityWithdrawal.class, ActivityInstantDeposit.class}) {
            Activity activity = launch(screen);
            assertEquals("180.50", ((TextView) activity.findViewById(R.id.tvWallet)).getText().toString());
            find(activity.getWindow().getDecorView(), "Back").performClick();
            assertTrue(activity.isFinishing());
        }
    }
}

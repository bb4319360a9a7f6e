/*
 * Drives the Instant tab of the deposit screen under Robolectric. Each test writes a gateway id
 * and page type into the server's deposit data, opens the screen and switches to Instant. It then
 * sets the UPI type spinner and amount, taps deposit, and checks the toasts, dialogs, started
 * pages and the deposit requests the server recorded. Gateway 3 is expected to open a payment web
 * page, gateway 6 to hand off to the EasyUpiPayment library and act on its result, and gateway 7
 * to show a notification dialog. EasyUpiPayment.nextResult is static, so it is reset after every
 * test.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritador.project.ls.validations.Validations;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;
import dev.shreyaspatil.easyupipayment.model.TransactionStatus;

/** InstantDepositFragment: payee, limits and gateway from the server, the checks, gateways 3, 6 and 7. */
public class InstantDepositTest extends DepositTestBase {
    /**
     * Tab name passed to the view, type and click helpers so they search inside the Instant
     * fragment.
     */
    private static final String I = "Instant";

    /**
     * Runs after every test so that a payment result queued by one test is never picked up by the
     * next.
     */
    @After
    public void noPaymentResultLeft() {
        // With no queued result, the first gateway 6 deposit below ends in the cancelled dialog
        // with a pending request.
        EasyUpiPayment.nextResult = null;
    }

    /** Opens the Instant tab with the server's gateway set to this id and page type. */
    private void openInstant(int gateway, String type) throws Exception {
        // Written before the screen opens, so the fragment loads this gateway. For example,
        // openInstant(6, "url") puts the tab on the gateway 6 path.
        deposits().getJSONObject("instant_gateway").put("id", gateway).put("type", type);
        openDeposit();
        screen.findViewById(R.id.rbInstant).performClick();
        // Lets the tab's server load and view updates finish before the test reads the payee and
        // limit texts.
        settle();
    }

    /**
     * Reads a view's text inside the Instant fragment; used for labels such as the payee, limits
     * and the video toggle.
     */
    private String text(int id) {
        return ((TextView) view(I, id)).getText().toString();
    }

    /** upiType: the spinner's position, 0 "Select UPI Type", 1 PhonePe, 2 GooglePay, 3 Paytm, 4 AmazonPay, 5 Bhim. */
    private void fill(int upiType, String amount) {
        ((Spinner) view(I, R.id.spinner_upi_type)).setSelection(upiType);
        // The amount is typed after the spinner is set, and settle runs the listeners before the
        // deposit tap.
        type(I, R.id.etAmount, amount);
        settle();
    }

    /**
     * Registers the package with Robolectric's package manager so the app sees it as installed.
     * The gateway 6 tests call this before tapping deposit.
     */
    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void opensWithPayeeLimitsSavedUpiIdsAndTheVideo() throws Exception {
        signIn("101");
        // The saved UPI ids are one semicolon-separated string. The first id becomes the field's
        // text, and both are offered as suggestions.
        Validations.getSharedPreferences(app).edit().putString("sp_upi_id", "ravi@okaxis;ravi@ybl").commit();
        openInstant(6, "url");
        assertEquals("UPI ID (HDFC Bank)", text(R.id.tvUpiId));
        assertEquals("Limit: Min 300 - Max 25000", text(R.id.tvMinMaxAmount));
        AutoCompleteTextView upi = view(I, R.id.txtUpi);
        assertEquals("ravi@okaxis", upi.getText().toString());
        // Typing the shared prefix "ravi@" starts the filter. waitFor polls until the adapter
        // holds both matches.
        upi.setText("ravi@");
        waitFor("both saved UPI ids as suggestions", () -> upi.getAdapter().getCount() == 2);

        // The first click shows the video, loads its URL and relabels the toggle HIDE. The second
        // click hides it and restores the label.
        click(I, R.id.llHowToPlay);
        WebView video = view(I, R.id.wvVideoView);
        assertEquals("HIDE", text(R.id.tvHowToPlay));
        assertEquals("https://media.example/videos/instant-deposit", shadowOf(video).getLastLoadedUrl());
        click(I, R.id.llHowToPlay);
        assertEquals("HOW TO DEPOSIT", text(R.id.tvHowToPlay));
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void inputChecksSendNothing() throws Exception {
        // The checks run in order: no UPI type, then empty amount, then 25001, which is one above
        // the 25000 maximum. Each stops with a toast, so no request is recorded.
        openInstant(6, "url");
        click(I, R.id.mbDeposit);
        assertEquals("Please Select UPI Type", ShadowToast.getTextOfLatestToast());
        fill(1, "");
        click(I, R.id.mbDeposit);
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        fill(1, "25001");
        click(I, R.id.mbDeposit);
        assertEquals("Amount should be minimum 300 - maximum  25000", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests().length());
    }

    @Test
    public void gateway3OpensThePaymentPageAsUrlOrHtmlAndDoneReturnsHome() throws Exception {
        // Both page types run in one test. Requests pile up across passes, so the latest is read
        // at length() - 1.
        for (String type : new String[]{"url", "html"}) {
            openInstant(3, type);
            type(I, R.id.txtUpi, "ravi@okaxis");
            fill(2, "1000");
            click(I, R.id.mbDeposit);

            AppWebView page = (AppWebView) next(screen);
            WebView web = page.findViewById(R.id.wvContainer);
            JSONObject request = requests().getJSONObject(requests().length() - 1);
            assertEquals("ravi@okaxis", request.getString("upi"));
            // The transaction id the app sent is built into the expected URL, for example
            // "...pay?txn=" + txn + "&amount=1000".
            String txn = request.getString("txn_id");
            if (type.equals("url")) {
                assertEquals("https://paygpay.example/pay?txn=" + txn + "&amount=1000", shadowOf(web).getLastLoadedUrl());
            } else {
                assertTrue(shadowOf(web).getLastLoadData().data.contains("Pay Rs 1000 from ravi@okaxis to pritador@hdfcbank"));
            }
            assertEquals(View.VISIBLE, page.findViewById(R.id.tvGoToUpi).getVisibility());

            ((AppWebView.JavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction")).doneClick();
            settle();
            assertEquals(ActivityDashboard.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void gateway6UnpaidOrFailedLeavesTheWalletAlone() throws Exception {
        installApp("com.phonepe.app");
        openInstant(6, "url");
        fill(1, "1000");
        click(I, R.id.mbDeposit);
        assertEquals(Arrays.asList("Deposit", "Your transaction is cancelled", "Ok"), dialogTexts());
        assertEquals("pending", requests().getJSONObject(0).getString("status"));

        // The id is "TXN" plus the server's next_txn counter, read after the first deposit. This
        // makes the queued result carry the same id the app will issue next; a counter of 5 gives
        // "TXN5".
        String txn = "TXN" + deposits().getInt("next_txn");
        EasyUpiPayment.nextResult = new TransactionDetails(txn, txn, "ZM", TransactionStatus.FAILURE);
        click(I, R.id.mbDeposit);
        assertEquals(Arrays.asList("Deposit", "Your transaction is failed", "Ok"), dialogTexts());
        // FAILURE is written onto the second request, and the wallet stays at 5000.
        assertEquals("FAILURE", requests().getJSONObject(1).getString("status"));
        assertEquals("5000", server.user("101").getString("wallet"));
        // tapOk presses the dialog's Ok and returns the class of the activity it starts.
        assertEquals(ActivityDashboard.class.getName(), tapOk(screen));
    }

    @Test
    public void gateway6PaidCreditsTheWallet() throws Exception {
        installApp("com.phonepe.app");
        openInstant(6, "url");
        fill(1, "1000");
        String txn = "TXN" + deposits().getInt("next_txn");
        // The result is queued before the tap so the library returns it at once. SUCCESS credits
        // 5000 + 1000 = 6000.
        EasyUpiPayment.nextResult = new TransactionDetails(txn, txn, "00", TransactionStatus.SUCCESS);
        click(I, R.id.mbDeposit);

        assertEquals(Arrays.asList("Deposit", "Your transaction is successful", "Ok"), dialogTexts());
        JSONObject request = requests().getJSONObject(0);
        // Spinner position 1 is recorded as the request's upi_app.
        assertEquals("phonepe", request.getString("upi_app"));
        assertEquals("SUCCESS", request.getString("status"));
        assertEquals("6000", server.user("101").getString("wallet"));
    }

    @Test
    public void gateway6RefusalShowsTheServerMessage() throws Exception {
        openInstant(6, "url");
        // Position 4 gets the server's refusal text as a toast, and no deposit request is
        // recorded.
        fill(4, "1000");
        click(I, R.id.mbDeposit);
        assertEquals("This UPI app is not supported, please choose another one", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests().length());
    }

    @Test
    public void gateway7IsAskedWithTheGeocoderOutOfReachOrNoCountry() throws Exception {
        openInstant(7, "url");
        type(I, R.id.txtUpi, "ravi@okaxis");
        fill(5, "2000");
        // Makes the geocoder throw. The deposit still goes out, which is the first recorded
        // request.
        GeocoderAtHome.failure = new IOException("no network");
        click(I, R.id.mbDeposit);
        assertEquals(1, requests().length());
        GeocoderAtHome.failure = null;
        // The failure is cleared first so the second tap reaches an address with no country name.
        // That request is still sent, for 2 in all.
        GeocoderAtHome.addresses.get(0).setCountryName(null);
        click(I, R.id.mbDeposit);
        assertEquals(2, requests().length());
    }

    @Test
    public void gateway7AsksToPayInTheUpiApp() throws Exception {
        openInstant(7, "url");
        type(I, R.id.txtUpi, "ravi@okaxis");
        fill(5, "2000");
        click(I, R.id.mbDeposit);
        assertEquals(Arrays.asList("UPI Notification", "Check your notification or go to UPI app to do payment.", "Ok"),
                dialogTexts());
        JSONObject request = requests().getJSONObject(0);
        assertEquals(7, request.getInt("gateway"));
        assertEquals("ravi@okaxis", request.getString("upi"));
        // The amount is sent as the string "2000", not as a number.
        assertEquals("2000", request.getString("amount"));
    }
}

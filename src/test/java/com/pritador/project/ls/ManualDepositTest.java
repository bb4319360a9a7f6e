/*
 * Exercises the Manual tab, which is what the deposit screen shows when opened here. The tests
 * cover the account details and limits the server gives for each method, the copy buttons and the
 * video toggle. They also cover the order of the UTR and amount checks, the UTR refusal, and
 * RpPay, which hides the UTR and opens a payment page. Each test opens the screen, acts on views
 * in the "Manual" fragment, and checks toasts, the clipboard, dialogs and the server's recorded
 * requests.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** ManualDepositFragment: the accounts and options from the server, the checks, the UTR deposit and RpPay. */
public class ManualDepositTest extends DepositTestBase {
    /**
     * Tab name passed to the view, type and click helpers so they search inside the Manual
     * fragment.
     */
    private static final String M = "Manual";

    private String text(int id) {
        return ((TextView) view(M, id)).getText().toString();
    }

    /**
     * Taps deposit and returns the newest toast. Used for each check that stops with a message
     * instead of sending.
     */
    private String depositToast() {
        click(M, R.id.mbDeposit);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bankDepositFromHomeEndsInTheDepositDialogAndIsHeld() throws Exception {
        openDeposit();

        // The bank method is the one selected on open, so the label reads Account Number and the
        // IFSC row is filled. The values are trimmed before comparing.
        assertEquals("Account Number", text(R.id.tvAccountNumberOrUpiId));
        assertEquals("Pritador Payments", text(R.id.tvBankAccountName).trim());
        assertEquals("50200012345678", text(R.id.tvAccountNumber).trim());
        assertEquals("HDFC0000060", text(R.id.tvSwiftIFSC).trim());
        assertEquals("Limit: Min 500 - Max 100000", text(R.id.tvInstanceLimit));
        type(M, R.id.etUtr, "400198765432");
        // The amount buttons add to the field instead of replacing it: 1000 then 500 gives 1500.
        click(M, R.id.tvAmount1000);
        click(M, R.id.tvAmount500);
        assertEquals("1500", text(R.id.etAmount));
        click(M, R.id.mbDeposit);

        // The dialog repeats the amount and UTR. The request is held as pending under method
        // NetBanking until it is verified.
        assertEquals(Arrays.asList("Deposit", "Your deposit of Rs 1500 with UTR 400198765432 is received and will be"
                + " added to your wallet after verification.", "Ok"), dialogTexts());
        JSONObject request = requests().getJSONObject(0);
        assertEquals("400198765432", request.getString("utr"));
        assertEquals("1500", request.getString("amount"));
        assertEquals("NetBanking", request.getString("method"));
        assertEquals("pending", request.getString("status"));

        // The dialog's Ok leads back to the dashboard.
        assertEquals(ActivityDashboard.class.getName(), tapOk(screen));
    }

    @Test
    public void methodsShowTheirAccountDisclaimersLimitsAndCopyButtons() throws Exception {
        openDeposit();
        // With this server data the bank button shows and the Paytm one is hidden.
        assertEquals(View.VISIBLE, view(M, R.id.ivBank).getVisibility());
        assertEquals(View.GONE, view(M, R.id.ivPaytm).getVisibility());
        // Pairs of view id and drawable. The loop checks that each image was created from its own
        // resource.
        int[][] buttonWords = {{R.id.ivBank, R.drawable.button_bank}, {R.id.ivPhonepe, R.drawable.button_phonepe},
                {R.id.ivGpay, R.drawable.button_gpay}, {R.id.ivPaytm, R.drawable.button_paytm}, {R.id.ivUpi, R.drawable.button_upi},
                {R.id.ivRpPay, R.drawable.button_rushpay}, {R.id.ivCopyAccountName, R.drawable.button_copy},
                {R.id.ivCopyAccountNumber, R.drawable.button_copy}, {R.id.ivCopyIFSC, R.drawable.button_copy}};
        for (int[] button : buttonWords) {
            assertEquals("each button carries its word", button[1], shadowOf(((ImageView) view(M, button[0])).getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, view(M, R.id.cvNetBankingDisclaimer).getVisibility());

        // Switching to a UPI method turns the label into UPI ID and shows the UPI address. It
        // hides the IFSC row and the net-banking disclaimer and changes the limits to 300-25000.
        click(M, R.id.ivPhonepe);
        assertEquals("UPI ID", text(R.id.tvAccountNumberOrUpiId));
        assertEquals("pritador@ybl", text(R.id.tvAccountNumber).trim());
        assertEquals(View.GONE, view(M, R.id.llSwiftIFSC).getVisibility());
        assertEquals(View.GONE, view(M, R.id.cvNetBankingDisclaimer).getVisibility());
        assertEquals(View.VISIBLE, view(M, R.id.cvUpiDisclaimer).getVisibility());
        assertEquals("Limit: Min 300 - Max 25000", text(R.id.tvInstanceLimit));

        // Each copy button puts the value it stands beside on the clipboard. After switching to a
        // UPI method, the account number copy yields the UPI id.
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        click(M, R.id.ivCopyAccountNumber);
        assertEquals("Account Number Copy", ShadowToast.getTextOfLatestToast());
        assertEquals("pritador@ybl", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(M, R.id.ivCopyAccountName);
        assertEquals("Account Name Copy", ShadowToast.getTextOfLatestToast());
        assertEquals("Pritador Payments", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The IFSC row is shown only for the bank method, so the test switches back before copying
        // it.
        click(M, R.id.ivBank);
        click(M, R.id.ivCopyIFSC);
        assertEquals("IFSC Code Copy", ShadowToast.getTextOfLatestToast());
        assertEquals("HDFC0000060", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(M, R.id.llHowToPlay);
        assertEquals("HIDE", text(R.id.tvHowToPlay));
        WebView video = view(M, R.id.wvVideoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("https://media-portal.example/videos/manual-deposit", shadowOf(video).getLastLoadedUrl());
        click(M, R.id.llHowToPlay);
        assertEquals("HOW TO DEPOSIT", text(R.id.tvHowToPlay));
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void inputChecksAndARefusedUtrSendNoDeposit() throws Exception {
        openDeposit();
        // The checks fire in order: empty UTR, short UTR (8 digits refused, 12 accepted), empty
        // amount, then the range of the current method. 300 is below the bank's 500; after the
        // switch, 30000 is above 25000.
        assertEquals("Please Enter Utr Number", depositToast());
        type(M, R.id.etUtr, "40011234");
        assertEquals("Please Enter Valid Utr Number", depositToast());
        type(M, R.id.etUtr, "400112345678");
        assertEquals("Please Enter Amount", depositToast());
        type(M, R.id.etAmount, "300");
        assertEquals("Amount should be minimum 500 - maximum 100000", depositToast());
        click(M, R.id.ivGpay);
        type(M, R.id.etAmount, "30000");
        assertEquals("Amount should be minimum 300 - maximum 25000", depositToast());

        // Once every field passes, a 12-digit UTR and one with letters both end in "UTR number is
        // invalid", and no deposit is recorded.
        type(M, R.id.etAmount, "1000");
        assertEquals("UTR number is invalid", depositToast());
        type(M, R.id.etUtr, "4001ABCD5678");
        assertEquals("UTR number is invalid", depositToast());
        assertEquals(0, requests().length());
    }

    @Test
    public void depositTappedWithoutTheOptionsAsksForTheUtr() throws Exception {
        // The options handler throws, so the options never load. The deposit tap still reaches the
        // first check and asks for the UTR.
        server.on("manualPayOptions", f -> {
            throw new IllegalStateException("the options are not to be had");
        });
        openDeposit();
        assertEquals("Please Enter Utr Number", depositToast());
    }

    @Test
    public void rpPayOpensThePaymentPage() throws Exception {
        openDeposit();
        // RpPay hides the UTR card and uses its own limits of 1000-20000, so 1500 is accepted
        // without a UTR.
        click(M, R.id.ivRpPay);
        assertEquals(View.GONE, view(M, R.id.cvUTR).getVisibility());
        assertEquals("Limit: Min 1000 - Max 20000", text(R.id.tvInstanceLimit));
        type(M, R.id.etAmount, "1500");
        click(M, R.id.mbDeposit);

        AppWebView page = (AppWebView) next(screen);
        // The page gets "ManualDepositRpUpi" as its type and loads a URL carrying the order the
        // app sent. Unlike the gateway 3 page, its go-to-UPI link is hidden.
        assertEquals("ManualDepositRpUpi", page.getIntent().getStringExtra("type"));
        String url = shadowOf((WebView) page.findViewById(R.id.wvContainer)).getLastLoadedUrl();
        JSONObject request = requests().getJSONObject(0);
        assertEquals("https://rushpay.example/pay?order=" + request.getString("order") + "&amount=1500", url);
        assertEquals("rushpay", request.getString("kind"));
        assertEquals(View.GONE, page.findViewById(R.id.tvGoToUpi).getVisibility());
    }
}

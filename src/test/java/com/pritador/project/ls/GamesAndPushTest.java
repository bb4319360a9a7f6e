/*
 * Covers the sports book selection, the lottery and game web pages, and push messages, each for a
 * signed-in user. Screens are reached from the home or launched with an intent. What a web page
 * loaded is read through loaded, and what a tap starts is read from the shadow's next started
 * activity. The server's game data is edited before launch to switch an entry off.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.pritador.project.ls.validations.Validations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.StandInServer;

/** Issue 10: sports book selection, lottery page, the web page screen and push messages. */
public class GamesAndPushTest extends AppTestBase {

    /**
     * Gives the last URL loaded into the WebView with that id, trimmed, or null if nothing was
     * loaded.
     */
    private static String loaded(Activity activity, int webViewId) {
        String url = shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
        return url == null ? null : url.trim();
    }

    @Test
    public void sportsBookOpensFalconAndJetfair() throws Exception {
        signIn("101");
        Activity selection = fromHome(R.id.mbSportsBook);
        // Both entries must be visible, show their own drawable, and start the sports book screen
        // with an EXCHANGE_TYPE flag that is true only for the second entry.
        for (int id : new int[]{R.id.ivFalcon, R.id.ivJetfair}) {
            View entry = selection.findViewById(id);
            assertEquals(View.VISIBLE, entry.getVisibility());
            assertEquals("the button carries its word", id == R.id.ivFalcon ? R.drawable.button_falcon : R.drawable.button_jetfair,
                    shadowOf(((ImageView) entry).getDrawable()).getCreatedFromResId());
            entry.performClick();
            Intent intent = shadowOf(selection).getNextStartedActivity();
            assertEquals(SportsBookActivity.class.getName(), intent.getComponent().getClassName());
            // The default passed to getBooleanExtra is the opposite of the expected value, so a
            // missing extra fails: the first entry expects false, and a missing extra would give
            // true.
            assertEquals(id == R.id.ivJetfair, intent.getBooleanExtra("EXCHANGE_TYPE", id != R.id.ivJetfair));
            // The started intent is then launched to check that the screen opens and shows its
            // title.
            assertTrue(visibleTexts(launch(intent).getWindow().getDecorView()).contains("Sports Book"));
        }
    }

    @Test
    public void aSportsBookTurnedOffIsHidden() throws Exception {
        signIn("101");
        // Status 0 on the exchange whose tabname matches hides just that entry, while the other
        // stays visible.
        StandInServer.find(server.data.getJSONObject("games").getJSONArray("exchanges"), "tabname", "Jetfair")
                .put("status", 0);
        Activity selection = launch(SportsBookSelectionActivity.class);
        assertEquals(View.VISIBLE, selection.findViewById(R.id.ivFalcon).getVisibility());
        assertEquals(View.GONE, selection.findViewById(R.id.ivJetfair).getVisibility());
    }

    @Test
    public void lotteryLoadsTheUsersPage() throws Exception {
        // Signed in as 102, so the loaded page must carry that user's id.
        signIn("102");
        Activity lottery = fromHome(R.id.mbLottery);
        assertEquals("https://lottery.example/play?user_id=102", loaded(lottery, R.id.webView));
    }

    @Test
    public void webPageLoadsTheGameUrlOrTheLaunchUrlAndDoneReturnsHome() throws Exception {
        signIn("101");
        // Type Wac loads game_url unchanged.
        Activity wac = launch(new Intent(app, AppWebView.class).putExtra("type", "Wac")
                .putExtra("game_url", "https://wac.example/game.do?token=101"));
        assertEquals("https://wac.example/game.do?token=101", loaded(wac, R.id.wvContainer));

        // Type SSG builds its launch URL from id, parent and the signed-in user's id.
        Activity ssg = launch(new Intent(app, AppWebView.class).putExtra("type", "SSG").putExtra("id", "77")
                .putExtra("parent", "slots").putExtra("provider", "ssg"));
        assertEquals("https://ssg.example/launch?game=77&parent=slots&user_id=101", loaded(ssg, R.id.wvContainer));

        WebView page = ssg.findViewById(R.id.wvContainer);
        ((AppWebView.JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).doneClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(ssg).getNextStartedActivity();
        assertEquals(ActivityDashboard.class.getName(), home.getComponent().getClassName());
        // The dashboard intent must carry CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheAppAndTheTokenIsKept() throws Exception {
        signIn("101");
        AppFireBaseMessagingService service = Robolectric.setupService(AppFireBaseMessagingService.class);
        // Title and body arrive as data fields and must become the single notification's title and
        // text.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Result declared").addData("body", "Kalyan: 123-45-678").build());
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Result declared", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kalyan: 123-45-678", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's intent opens MainActivity, which, with a user signed in, goes on to
        // start the dashboard.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity start = launch(tap);
        assertTrue(start instanceof MainActivity);
        assertEquals(ActivityDashboard.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // A new token is stored in the shared preferences under sp_fcm_token.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Validations.getSharedPreferences(app).getString("sp_fcm_token", null));
    }
}

/*
 * Checks the profile menu on the home screen and the screens its rows start. The greeting, contact
 * and photo come from the signed-in user's profile, and a server flag shows or hides the tutorials
 * row and page. The share row opens a chooser or a refusal toast, and logout clears the stored
 * login. Tests edit server.data before launching or clicking, sign in, launch the dashboard, click
 * a view and read the next started intent.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.Adapter.AdapterTutorials;
import com.pritador.project.ls.DataModel.TutorialsModel;
import com.pritador.project.ls.paymero.LiveResultActivity;
import com.pritador.project.ls.validations.Validations;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Issue 4: the profile menu on the home and the screens that it opens. */
public class ProfileMenuTest extends AppTestBase {

    /**
     * Signs in as the user and launches the dashboard. Calling it again, as the greeting test
     * does, starts a fresh dashboard for the other user.
     */
    private ActivityDashboard home(String userId) throws Exception {
        signIn(userId);
        return launch(ActivityDashboard.class);
    }

    /**
     * The one-element array lets the lambda hand the intent back. getNextStartedActivity removes
     * the intent it returns, so each call yields the next start.
     */
    private static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor("a started activity", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Clicks the view and expects the next started activity to be of the given class.
     */
    private static void assertOpens(Activity from, int id, Class<?> screen) {
        from.findViewById(id).performClick();
        assertEquals(screen.getName(), started(from).getComponent().getClassName());
    }

    @Test
    public void greetingContactAndPhotoComeFromTheProfile() throws Exception {
        ActivityDashboard home = home("101");
        List<String> texts = visibleTexts(home.findViewById(R.id.flProfile));
        // The greeting is "Hi , " plus the first name. The message shows the whole list when the
        // check fails.
        assertTrue(texts.toString(), texts.contains("Hi , Ravi") && texts.contains("9876543210"));
        ImageView photo = home.findViewById(R.id.ivUserPhoto);
        // User 101 gets the male photo and user 102 the female one, which shows the drawable
        // follows the profile.
        assertEquals(R.drawable.userphoto_male, shadowOf(photo.getDrawable()).getCreatedFromResId());

        home = home("102");
        assertTrue(visibleTexts(home.findViewById(R.id.flProfile)).contains("Hi , Priya"));
        photo = home.findViewById(R.id.ivUserPhoto);
        assertEquals(R.drawable.userphoto_female, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tutorialsRowOpensThePageThatTheServerGives() throws Exception {
        ActivityDashboard home = home("101");
        // The separator is visible together with the tutorials row.
        assertEquals(View.VISIBLE, home.findViewById(R.id.vSeparatorTutorials).getVisibility());
        home.findViewById(R.id.llTutorials).performClick();
        Activity tutorials = next(home);
        WebView webView = tutorials.findViewById(R.id.webView);
        assertEquals("https://tutorials.example/videos", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tutorialsTurnedOffHideTheRowAndRefuseThePage() throws Exception {
        // Setting the flag to 0 before launch hides both the row and its separator. Opening the
        // tutorials screen directly then loads no URL.
        server.data.getJSONObject("profile").put("tutorials", 0);
        ActivityDashboard home = home("101");
        assertEquals(View.GONE, home.findViewById(R.id.llTutorials).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.vSeparatorTutorials).getVisibility());

        Activity tutorials = launch(ActivityTutorials.class);
        assertNull(shadowOf((WebView) tutorials.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A category's row rebound to another category kept the first one's videos and its open state. */
    @Test
    public void aTutorialsRowReboundToAnotherCategoryShowsThatCategoryClosed() throws Exception {
        signIn("101");
        Activity tutorials = launch(ActivityTutorials.class);
        LinkedHashMap<String, ArrayList<TutorialsModel>> videos = new LinkedHashMap<>();
        RecyclerView list = tutorials.findViewById(R.id.rvTutorials);
        // A layout manager and adapter are set by hand so that only this map's contents are bound.
        list.setLayoutManager(new LinearLayoutManager(tutorials));
        list.setAdapter(new AdapterTutorials(tutorials, videos));
        for (String category : new String[]{"Offers", "Betting"}) {
            TutorialsModel video = new TutorialsModel();
            video.setVideo_heading(category + " video");
            video.setVideo_link("https://tutorials.example/" + category);
            // Clearing the map and notifying makes the second category rebind the same row 0 the
            // first one used.
            videos.clear();
            videos.put(category, new ArrayList<>(List.of(video)));
            list.getAdapter().notifyDataSetChanged();
            shadowOf(tutorials.getMainLooper()).idle();
            // After binding, only the category heading shows, so the row starts closed. Clicking
            // it then shows that category's own video.
            assertEquals(List.of(category), visibleTexts(list));
            list.getChildAt(0).findViewById(R.id.llTutorialsContainer).performClick();
            assertEquals(List.of(category, category + " video"), visibleTexts(list));
        }
    }

    @Test
    public void shareOpensTheChooserWithTheLinkOrShowsTheRefusal() throws Exception {
        ActivityDashboard home = home("101");
        home.findViewById(R.id.share_linear).performClick();
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent. Its text carries the link from the server's
        // share_links entry, and its subject is the fixed wallet name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Install this cool application:  https://get.example/livesatta.apk",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("LS Wallet", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // With the entry removed, the next tap shows the refusal toast and starts nothing.
        server.data.getJSONObject("profile").getJSONObject("share_links").remove("livesatta");
        home.findViewById(R.id.share_linear).performClick();
        waitFor("the refusal", () -> "No share link for this app".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheLoginAndLeadsToSignIn() throws Exception {
        ActivityDashboard home = home("101");
        home.findViewById(R.id.switch_user_tv).performClick();
        // Logout starts MainActivity and finishes the home screen.
        Intent start = started(home);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(home.isFinishing());
        SharedPreferences sp = Validations.getSharedPreferences(app);
        // The id, contact, contact status and password are removed, but the stored name is kept.
        // The server's macid is also cleared to "".
        for (String key : new String[]{"sp_emp_id", "sp_emp_contact", "sp_emp_contact_status", "sp_password"}) {
            assertFalse(key, sp.contains(key));
        }
        assertEquals("Ravi", sp.getString("sp_emp_name", null));
        assertEquals("", server.user("101").optString("macid"));

        // Launching the intent logout started now reaches sign-in, since no login is stored.
        Activity main = launch(start);
        assertEquals(Sign_in.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void rowsAndReportsOpenTheirScreens() throws Exception {
        ActivityDashboard home = home("101");
        assertOpens(home, R.id.bank_l_l, ActivityBankAccountChangeRequestForm.class);
        assertOpens(home, R.id.how_tv_more, HowToPlay.class);
        assertOpens(home, R.id.llCheckLiveResult, LiveResultActivity.class);
        assertOpens(home, R.id.bhav_more, DailyBhav.class);
        assertOpens(home, R.id.llHighestWinners, ActivityHighestWinners.class);
        // The about row opens the web view with type "chart" instead of a screen of its own.
        home.findViewById(R.id.about_panel).performClick();
        Intent chart = started(home);
        assertEquals(ActivityWebView.class.getName(), chart.getComponent().getClassName());
        assertEquals("chart", chart.getStringExtra("type"));

        // This row opens the wallet reports screen, whose four buttons each start a history
        // screen.
        home.findViewById(R.id.privacy_policy_l_l).performClick();
        Activity reports = next(home);
        assertTrue(reports instanceof WalletsReport);
        assertOpens(reports, R.id.mbExchangeHistory, ActivityExchangeHistory.class);
        assertOpens(reports, R.id.mbInstantWarliHistory, ActivityInstantWarliHistory.class);
        assertOpens(reports, R.id.mbLotteryHistory, ActivityLotteryHistory.class);
        assertOpens(reports, R.id.mbRegularBazarHistory, ActivityRegularBazarHistory.class);
    }

    @Test
    public void highestWinnersListsEveryWinnerThatTheServerHolds() throws Exception {
        ActivityDashboard home = home("101");
        // The winner is added after the dashboard loads but before the list opens, so the list is
        // read when it opens. Three winners give six texts, name then amount, in server order.
        server.data.getJSONObject("profile").getJSONArray("highest_winners")
                .put(new JSONObject().put("name", "Meena").put("amount", "9800"));
        home.findViewById(R.id.llHighestWinners).performClick();
        Activity winners = next(home);
        waitFor("the list", () -> visibleTexts(winners.findViewById(R.id.rvHighestWinners)).size() == 6);
        assertEquals(List.of("Anita", "125000", "Suresh", "42000", "Meena", "9800"),
                visibleTexts(winners.findViewById(R.id.rvHighestWinners)));
    }
}

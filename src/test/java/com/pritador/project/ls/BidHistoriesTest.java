/*
 * Drives the four bid-history screens through the reports screen against the server, as a user
 * would. Most tests sign in, open a screen with open, switch tabs with tab and pick a range with
 * search. search calls pick for each calendar and then tap on the search icon. tap blocks until
 * the request's dialog closes, so every assertion after it sees the reply. assertPage then checks
 * the page's row count, whether Previous and Next show, and that given texts appear. The server's
 * data is the shared state: a test edits server.data before a request to change or break a reply.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The four bid-history screens, opened from the reports screen: dates picked on the calendars, search, rows, paging. */
public class BidHistoriesTest extends AppTestBase {
    /**
     * Formatted once when the class loads, under the locale in force before any test changes the
     * default; a page whose dates were never picked shows this in both date fields.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    /**
     * Twelve win rows in the range trace as a first page of ten with Next shown and Previous
     * hidden, then a page of two the other way round, then Previous back to the ten. The Loss tab
     * first searches untouched, which sends today to today and shows the empty-list text.
     */
    @Test
    public void exchangeHistoryListsEachTabAndPages() throws Exception {
        signIn("101");
        FragmentActivity screen = open(R.id.mbExchangeHistory);
        // The tab strip's visible texts are exactly the three labels, in this order.
        assertEquals(Arrays.asList("Win", "Loss", "My Bid"), visibleTexts(screen.findViewById(R.id.tablayout_reports)));

        View win = tab(screen, 0);
        search(win, "2024-03-01", "2024-03-31");
        // Ravi's 12 wins of March (not Priya's, not February's), newest first, with the Win tab's keys.
        assertPage(win, R.id.rvExchangeTransaction, 10, false, true, "2024-03-12", "EXW101-12", "220", "settled");
        tap(win, R.id.btnNext);
        assertPage(win, R.id.rvExchangeTransaction, 2, true, false, "EXW101-02");
        tap(win, R.id.btnPrevious);
        assertPage(win, R.id.rvExchangeTransaction, 10, false, true, "EXW101-12");

        View loss = tab(screen, 1);
        tap(loss, R.id.ivSearch);
        assertEquals(Arrays.asList(TODAY, TODAY, "No records found"), visibleTexts(loss));
        search(loss, "2024-03-01", "2024-03-31");
        assertPage(loss, R.id.rvExchangeTransaction, 2, false, false, "2024-03-09", "EXL101-02", "Chennai", "1.25", "lay");
        // Once rows arrive, the empty-list text must no longer be among the visible texts.
        assertFalse(visibleTexts(loss).contains("No records found"));

        // A two-day range narrows My Bid to two rows, so neither paging button shows.
        View myBid = tab(screen, 2);
        search(myBid, "2024-03-14", "2024-03-15");
        assertPage(myBid, R.id.rvExchangeTransaction, 2, false, false, "EXB101-03", "Delhi", "Match Odds");
        assertNull(ShadowToast.getTextOfLatestToast()); // every reply echoed the device's MAC: still signed in
    }

    /**
     * Runs the same helper as the regular bazar test, so both screens must show the same labels
     * and rows.
     */
    @Test
    public void instantWarliHistoryListsEachTabAndPages() throws Exception {
        instantWarliTabs(R.id.mbInstantWarliHistory);
    }

    @Test
    public void regularBazarHistoryListsEachTabAndPages() throws Exception {
        instantWarliTabs(R.id.mbRegularBazarHistory);
    }

    /**
     * Shared by the instant warli and regular bazar screens, whose second tab reads Lose, not
     * Loss. Eleven wins for user 101 give a full page of ten with Next, then one row with Previous
     * only.
     */
    private void instantWarliTabs(int button) throws Exception {
        signIn("101");
        FragmentActivity screen = open(button);
        assertEquals(Arrays.asList("Win", "Lose", "My Bid"), visibleTexts(screen.findViewById(R.id.tablayout_reports)));

        View win = tab(screen, 0);
        search(win, "2024-03-01", "2024-03-31");
        // The expected texts cover a row's market, id, numbers and date, so every column must be
        // bound, not just the id.
        assertPage(win, R.id.rvTransaction, 10, false, true, "Kalyan", "IWW101-11", "511", "2024-03-11", "549", "544");
        tap(win, R.id.btnNext);
        assertPage(win, R.id.rvTransaction, 1, true, false, "IWW101-01");
        tap(win, R.id.btnPrevious);
        assertPage(win, R.id.rvTransaction, 10, false, true, "IWW101-11");

        View lose = tab(screen, 1);
        tap(lose, R.id.ivSearch);
        assertEquals(Arrays.asList(TODAY, TODAY, "No records found"), visibleTexts(lose));
        search(lose, "2024-03-01", "2024-03-31");
        assertPage(lose, R.id.rvTransaction, 2, false, false, "Milan Day", "IWL101-02", "L");

        View myBid = tab(screen, 2);
        search(myBid, "2024-03-21", "2024-03-22");
        assertPage(myBid, R.id.rvTransaction, 2, false, false, "Rajdhani", "IWP101-02", "P");
        assertNull(ShadowToast.getTextOfLatestToast()); // every reply echoed the device's MAC: still signed in
    }

    @Test
    public void lotteryHistoryListsEachTabAndPages() throws Exception {
        signIn("101");
        FragmentActivity screen = open(R.id.mbLotteryHistory);
        assertEquals(Arrays.asList("Win", "Loss", "My Bid"), visibleTexts(screen.findViewById(R.id.tablayout_reports)));

        View win = tab(screen, 0);
        tap(win, R.id.ivSearch);
        assertEquals(Arrays.asList(TODAY, TODAY, "No records found"), visibleTexts(win));
        search(win, "2024-03-01", "2024-03-31");
        assertPage(win, R.id.rvLotteryTransaction, 2, false, false, "2024-03-16", "110", "LW101-02", "Win", "Ticket 10102");

        View loss = tab(screen, 1);
        // A range whose From equals its To still yields one row.
        search(loss, "2024-03-07", "2024-03-07");
        assertPage(loss, R.id.rvLotteryTransaction, 1, false, false, "LL101-01", "Loss");

        View myBid = tab(screen, 2);
        search(myBid, "2024-03-01", "2024-03-31");
        assertPage(myBid, R.id.rvLotteryTransaction, 10, false, true, "LB101-11", "My Bid");
        tap(myBid, R.id.btnNext);
        assertPage(myBid, R.id.rvLotteryTransaction, 1, true, false, "LB101-01");
        tap(myBid, R.id.btnPrevious);
        assertPage(myBid, R.id.rvLotteryTransaction, 10, false, true, "LB101-11");
        assertNull(ShadowToast.getTextOfLatestToast()); // every reply echoed the device's MAC: still signed in
    }

    /** Previous was never hidden at offset 0 on the instant warli Win tab, so a later tap asked for offset -10. */
    @Test
    public void newRangeFromALaterPageHidesPreviousAndAnEmptyRangeSaysSo() throws Exception {
        signIn("101");
        View win = tab(open(R.id.mbInstantWarliHistory), 0);
        search(win, "2024-03-01", "2024-03-31");
        // This leaves the list at its second page, so the next search must start again from the
        // first page; the following assertPage expects Previous hidden for the three rows.
        tap(win, R.id.btnNext);
        search(win, "2024-03-04", "2024-03-06");
        assertPage(win, R.id.rvTransaction, 3, false, false, "IWW101-06");
        // A range with no rows leaves an empty list, both buttons hidden and the empty-list text
        // shown.
        search(win, "2024-01-01", "2024-01-31");
        assertPage(win, R.id.rvTransaction, 0, false, false, "No records found");
    }

    /** My Bid moved its offset on a page turn that failed (a later Previous asked for -10), and a reply with a broken
     *  row emptied the adapter's list without telling it. */
    @Test
    public void myBidKeepsThePageShownWhenAReplyFailsOrHasABrokenRow() throws Exception {
        signIn("101");
        JSONObject histories = server.data.getJSONObject("histories");
        JSONArray rows = histories.getJSONObject("instant_warli").getJSONArray("101");
        // Appends ten copies of the first row, marked P, so My Bid gets a second page; that page
        // holds the three rows past the first ten.
        for (int i = 0; i < 10; i++) rows.put(new JSONObject(rows.getJSONObject(0).toString()).put("status", "P"));
        View myBid = tab(open(R.id.mbInstantWarliHistory), 2);
        search(myBid, "2024-03-01", "2024-03-31");
        tap(myBid, R.id.btnNext);
        Object warli = histories.remove("instant_warli"); // the server fails the next request
        // This Previous fails, so the page must stay as it was: three rows with Previous shown.
        tap(myBid, R.id.btnPrevious);
        assertPage(myBid, R.id.rvTransaction, 3, true, false);
        histories.put("instant_warli", warli);
        // With the data back, a single Previous must land on the first page of ten with Next
        // shown.
        tap(myBid, R.id.btnPrevious);
        assertPage(myBid, R.id.rvTransaction, 10, false, true, "IWP101-03");

        rows.getJSONObject(rows.length() - 10).remove("point"); // the fourth row of the first page
        // A reply holding the broken row must leave the ten rows already shown in place, with the
        // adapter's count matching them.
        search(myBid, "2024-03-01", "2024-03-31");
        assertPage(myBid, R.id.rvTransaction, 10, false, true, "IWP101-03");
    }

    /** Under a locale with digits of its own, the dates went to the server in those digits. */
    @Test
    public void myBidDatesAreWrittenInLatinDigitsUnderAnyLocale() throws Exception {
        // Saved here and restored in finally, so the Arabic locale cannot leak into tests that run
        // later in the same JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            signIn("101");
            // Each pair is the button that opens a screen and the id of that screen's list.
            int[][] screens = {{R.id.mbInstantWarliHistory, R.id.rvTransaction}, {R.id.mbLotteryHistory, R.id.rvLotteryTransaction}};
            for (int[] each : screens) {
                View myBid = tab(open(each[0]), 2);
                // Before any pick, both date fields already show today exactly as TODAY spells it.
                assertEquals(Arrays.asList(TODAY, TODAY), visibleTexts(myBid).subList(0, 2));
                search(myBid, "2024-03-01", "2024-03-31");
                // Rows come back only if the server could read the dates sent under this locale.
                assertTrue(rows(myBid, each[1]) > 0);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void instantWarliTabsWithoutStoredUserSayIdNotFound() {
        FragmentActivity screen = open(R.id.mbInstantWarliHistory);
        for (int position = 0; position < 3; position++) {
            View page = tab(screen, position);
            // Counted before the click, so an unchanged count afterwards shows that no request
            // went out.
            int requests = server.requestCount();
            // A plain click followed by settle, not tap, because tap waits for the dialog that a
            // request shows.
            page.findViewById(R.id.ivSearch).performClick();
            settle();
            assertEquals("ID Not Found!", ShadowToast.getTextOfLatestToast());
            assertEquals(requests, server.requestCount());
            // Cleared so the next tab's assertion reads its own toast, not this one.
            ShadowToast.reset();
        }
    }

    /** Refresh sets a new pager adapter, which brings back the tabs' fragments with fresh views; back closes the screen. */
    @Test
    public void refreshResetsTheTabsAndBackCloses() throws Exception {
        signIn("101");
        int[][] screens = {{R.id.mbExchangeHistory, R.id.rvExchangeTransaction}, {R.id.mbInstantWarliHistory, R.id.rvTransaction},
                {R.id.mbLotteryHistory, R.id.rvLotteryTransaction}, {R.id.mbRegularBazarHistory, R.id.rvTransaction}};
        for (int[] each : screens) {
            FragmentActivity screen = open(each[0]);
            View win = tab(screen, 0);
            search(win, "2024-03-01", "2024-03-31");
            assertTrue(rows(win, each[1]) > 0);
            // Refresh must not ask the server; the count is compared again after it.
            int requests = server.requestCount();
            screen.findViewById(R.id.dash_report_update).performClick();
            settle();
            // Looked up again because refresh replaces the page's view, and the earlier view is no
            // longer the one shown.
            win = tab(screen, 0);
            assertEquals(Arrays.asList(TODAY, TODAY), visibleTexts(win));
            // rows gives zero whether the list has no adapter yet or an empty one.
            assertEquals(0, rows(win, each[1]));
            assertEquals(requests, server.requestCount());
            // Back is found by its text across the whole window.
            withText(screen.getWindow().getDecorView(), "Back").performClick();
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Starts the reports screen, taps the history button there and returns the activity that the
     * tap started.
     */
    private FragmentActivity open(int button) {
        Activity reports = launch(WalletsReport.class);
        reports.findViewById(button).performClick();
        return (FragmentActivity) next(reports);
    }

    /** Taps the tab and gives the page that the pager shows for it. */
    private static View tab(FragmentActivity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tablayout_reports)).getTabAt(position).view.performClick();
        // Lets the pager finish switching so the fragment exists; the tag is the one
        // FragmentPagerAdapter gives each page, built from the pager id and the position.
        ShadowLooper.idleMainLooper();
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_reports + ":" + position).getView();
    }

    /** Picks From and To on the page's calendars, as a user does, and taps search. */
    private static void search(View page, String from, String to) {
        // From is picked before To, each through its own calendar.
        pick(page, R.id.tvFromDate, R.id.cvFromDate, from);
        pick(page, R.id.tvToDate, R.id.cvToDate, to);
        tap(page, R.id.ivSearch);
    }

    /** Opens the calendar, pages it to the date's month and taps the day (through its accessibility action). */
    private static void pick(View page, int field, int calendar, String date) {
        // Tapping the field is what shows the calendar; the next assert fails early if the
        // calendar stays hidden.
        page.findViewById(field).performClick();
        CalendarView cv = page.findViewById(calendar);
        assertEquals(View.VISIBLE, cv.getVisibility());
        // Splits yyyy-MM-dd; GregorianCalendar counts months from zero, so the month text 03
        // becomes 2.
        String[] ymd = date.split("-");
        Calendar day = new GregorianCalendar(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        // Moves the calendar to the date's month, then idles so that month is laid out before its
        // days are searched.
        cv.setDate(day.getTimeInMillis());
        ShadowLooper.idleMainLooper();
        // The day of the month is used as the virtual node id. The node's description must equal
        // the date written as dd MMMM yyyy under the current locale, so only a node describing
        // exactly this date is clicked.
        if (!tapDay(cv, day.get(Calendar.DAY_OF_MONTH), DateFormat.format("dd MMMM yyyy", day).toString())) {
            fail("no day " + date + " on the calendar");
        }
        // After the tap, the field shows the date in the same yyyy-MM-dd form it was given in, and
        // the calendar is hidden again.
        assertEquals(date, ((TextView) page.findViewById(field)).getText().toString());
        assertEquals(View.GONE, cv.getVisibility());
    }

    /**
     * Walks the view tree depth-first and stops at the first view whose accessibility provider has
     * a matching node. It returns whether that node's click succeeded, so false means no matching
     * node took the click.
     */
    private static boolean tapDay(View view, int day, String label) {
        AccessibilityNodeProvider month = view.getAccessibilityNodeProvider();
        if (month != null && label.contentEquals(month.createAccessibilityNodeInfo(day).getContentDescription())) {
            return month.performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapDay(((ViewGroup) view).getChildAt(i), day, label)) return true;
        }
        return false;
    }

    /** Taps a button that asks the server and waits until the page shows the reply. */
    private static void tap(View page, int id) {
        // Waits until the latest dialog has been dismissed, then idles so the list and buttons
        // reflect the reply before any assertion runs.
        page.findViewById(id).performClick();
        waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
    }

    private static int rows(View page, int list) {
        // A list that never got an adapter counts as zero rows.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The list holds this many rows, Previous and Next show or not, and the user sees these texts. */
    private static void assertPage(View page, int list, int rows, boolean previous, boolean next, String... texts) {
        assertEquals(rows, rows(page, list));
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        assertEquals(previous, page.findViewById(R.id.btnPrevious).getVisibility() == View.VISIBLE);
        assertEquals(next, page.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        List<String> seen = visibleTexts(page);
        // Each text must be among the page's visible texts, and the failure message lists what was
        // seen.
        for (String text : texts) assertTrue(text + " in " + seen, seen.contains(text));
    }

    /**
     * Searches depth-first and returns the first TextView whose whole text equals the given one,
     * or null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}

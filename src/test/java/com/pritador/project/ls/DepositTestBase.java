package com.pritador.project.ls;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The deposit screens as the user reaches them: signed in as Ravi (101), the deposit tab open. */
public abstract class DepositTestBase extends AppTestBase {
    protected FragmentActivity screen;

    /** Opens the deposit and withdrawal screen from the home; the deposit tab shows the first method that the server offers. */
    protected void openDeposit() throws Exception {
        signIn("101");
        screen = (FragmentActivity) fromHome(R.id.mbDepositWithdrawal);
    }

    protected JSONObject deposits() throws Exception {
        return server.data.getJSONObject("deposits");
    }

    /** What the stand-in holds for Ravi's deposits. */
    protected JSONArray requests() throws Exception {
        JSONObject all = deposits().getJSONObject("requests");
        return all.has("101") ? all.getJSONArray("101") : new JSONArray();
    }

    /** A view of the sub-screen with this tag ("Manual", "Instant", "Automatic"). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String tag, int id) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        return (T) fragment.requireView().findViewById(id);
    }

    protected void click(String tag, int id) {
        view(tag, id).performClick();
        settle();
    }

    protected void type(String tag, int id, String text) {
        ((TextView) view(tag, id)).setText(text);
    }

    /** Taps Ok on the dialog on top; returns the screen class that the app then started. */
    protected String tapOk(Activity from) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(from).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Title, message and buttons of the dialog on top. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return visibleTexts(dialog.getWindow().getDecorView());
    }
}

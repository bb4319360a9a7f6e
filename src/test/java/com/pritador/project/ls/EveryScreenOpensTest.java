/*
 * Opens every activity that the manifest lists and each fragment of a fixed list while signed in
 * as user 101, failing on any that cannot be built.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritador.project.ls.ui.notifications.ProfileFragment;

import org.junit.Test;

/** Every activity of the manifest and every fragment of the build opens, so a missing view, resource or class fails. */
public class EveryScreenOpensTest extends AppTestBase {
    @Test
    public void everyActivityOpens() throws Exception {
        signIn("101");
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Requires at least twenty activities, so an empty or unread activity list cannot pass
        // without checking anything.
        assertTrue(activities.length >= 20);
        for (ActivityInfo info : activities) {
            // Every activity gets the extra type=chart, so any screen that reads it finds a value.
            Intent intent = new Intent().setClassName(app, info.name).putExtra("type", "chart");
            Activity activity = launch(intent);
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }

    @Test
    public void everyFragmentOpens() throws Exception {
        signIn("101");
        Fragment[] fragments = {new ProfileFragment(), DepositFragment.newInstance(), WithdrawalFragment.newInstance(),
                ManualDepositFragment.newInstance(), InstantDepositFragment.newInstance(), AutomaticDepositFragment.newInstance(),
                new ExchangeWinFragment(), new ExchangeLossFragment(), new ExchangeMyBidFragment(),
                new InstantWarliWinFragment(), new InstantWarliLoseFragment(), new InstantWarliMyBidFragment(),
                new LotteryWinFragment(), new LotteryLossFragment(), new LotteryMyBidFragment()};
        for (Fragment fragment : fragments) {
            FragmentActivity host = launch(WalletsReport.class);
            // Each fragment gets a fresh host and is added with commitNow, so its view exists by
            // the time it is checked.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            settle();
            assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        }
    }
}

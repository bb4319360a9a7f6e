/*
 * Builds the home screen once per creation: it hides the action bar, puts ProfileFragment into the
 * flProfile container only on a fresh start, and wires three buttons. Each button starts one other
 * screen without finishing this one, so Back returns here.
 */
package com.pritador.project.ls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.pritador.project.ls.ui.notifications.ProfileFragment;

/**
 * The home screen: the profile and menu fragment, and the entries to deposit and withdrawal, the
 * sports book and the lottery.
 */
public class ActivityDashboard extends BaseActivity {

    private MaterialButton mbDepositWithdrawal, mbSportsBook, mbLottery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // getSupportActionBar is used without a null check, so the theme must supply an action bar
        // or this line throws.
        getSupportActionBar().hide();

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // replace rather than add empties flProfile first, so the container holds a single
            // profile fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flProfile, new ProfileFragment())
                    .commit();
        }

        // Each id must exist in activity_dashboard, or findViewById returns null and the
        // setOnClickListener call below fails.
        mbDepositWithdrawal = findViewById(R.id.mbDepositWithdrawal);
        mbSportsBook = findViewById(R.id.mbSportsBook);
        mbLottery = findViewById(R.id.mbLottery);

        mbDepositWithdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityDashboard.this, ActivityDepositWithdrawal.class));
            }
        });
        mbSportsBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityDashboard.this, SportsBookSelectionActivity.class));
            }
        });
        mbLottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityDashboard.this, LotteryActivity.class));
            }
        });
    }
}

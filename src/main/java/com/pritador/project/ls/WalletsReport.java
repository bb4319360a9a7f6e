/*
 * Shows four buttons, and each one starts one history screen on top of this one, so Back from a
 * history returns here. back has the signature of a layout onClick handler.
 */
package com.pritador.project.ls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;

/**
 * The reports screen: one entry per history screen.
 */
public class WalletsReport extends BaseActivity {

    private MaterialButton mbExchangeHistory, mbInstantWarliHistory, mbLotteryHistory, mbRegularBazarHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallets_report);
        // getSupportActionBar is used without a null check, so the theme must supply an action
        // bar.
        getSupportActionBar().hide();

        // All four ids must exist in wallets_report; a missing one makes findViewById return null
        // and the listener call below throw.
        mbExchangeHistory = findViewById(R.id.mbExchangeHistory);
        mbInstantWarliHistory = findViewById(R.id.mbInstantWarliHistory);
        mbLotteryHistory = findViewById(R.id.mbLotteryHistory);
        mbRegularBazarHistory = findViewById(R.id.mbRegularBazarHistory);

        mbExchangeHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletsReport.this, ActivityExchangeHistory.class));
            }
        });
        mbInstantWarliHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletsReport.this, ActivityInstantWarliHistory.class));
            }
        });
        mbLotteryHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletsReport.this, ActivityLotteryHistory.class));
            }
        });
        mbRegularBazarHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletsReport.this, ActivityRegularBazarHistory.class));
            }
        });
    }

    /**
     * Public with a single View parameter so that a layout's android:onClick can call it; it only
     * finishes this activity.
     */
    public void back(View view) {
        finish();
    }
}

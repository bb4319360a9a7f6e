/*
 * Shows three history tabs, Win, Loss and My Bid, in a ViewPager tied to a TabLayout. onCreate and
 * the refresh button both call setUpViewPagerAdapter, which builds fresh fragments each time.
 */
package com.pritador.project.ls;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class ActivityExchangeHistory extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_history_activity_layout);
        getSupportActionBar().hide();

        tabLayout = findViewById(R.id.tablayout_reports);
        viewPager = findViewById(R.id.viewpager_reports);

        // Refresh sets a new adapter. The pager brings back the tabs' fragments with fresh views,
        // so each tab shows today's dates and an empty list again; nothing is fetched.
        findViewById(R.id.dash_report_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpViewPagerAdapter();
            }
        });

        setUpViewPagerAdapter();
    }

    private void setUpViewPagerAdapter() {

        // Tab order follows addPage order: Win at 0, Loss at 1, My Bid at 2.
        ViewPagerAdapterInstantWarli adapter = new ViewPagerAdapterInstantWarli(getSupportFragmentManager());
        adapter.addPage(new ExchangeWinFragment(), "Win");
        adapter.addPage(new ExchangeLossFragment(), "Loss");
        adapter.addPage(new ExchangeMyBidFragment(), "My Bid");

        adapter.notifyDataSetChanged();

        // With three pages, a limit of 2 keeps every tab's fragment alive from any position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void back(View view) {
        finish();
    }

}

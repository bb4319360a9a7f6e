/*
 * Shows lottery history in three tabs, Win, Loss and My Bid, using the same pager adapter class as
 * the instant history screens. The adapter exists only inside setUpViewPagerAdapter. onCreate and
 * the refresh image both call it, and each call creates new fragment instances.
 */
package com.pritador.project.ls;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class ActivityLotteryHistory extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lottery_history_activity_layout);
        getSupportActionBar().hide();

        tabLayout = findViewById(R.id.tablayout_reports);
        viewPager = findViewById(R.id.viewpager_reports);
        ImageView update_image = findViewById(R.id.dash_report_update);

        update_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sets a new adapter. The pager brings back the tabs' fragments with fresh
                // views, so each tab shows today's dates and an empty list again.
                setUpViewPagerAdapter();
            }
        });
        setUpViewPagerAdapter();
    }

    private void setUpViewPagerAdapter() {
        // A fresh adapter on each call; the old one is dropped once setAdapter replaces it, and no
        // field keeps it.
        ViewPagerAdapterInstantWarli adapter = new ViewPagerAdapterInstantWarli(getSupportFragmentManager());
        adapter.addPage(new LotteryWinFragment(), "Win");
        adapter.addPage(new LotteryLossFragment(), "Loss");
        adapter.addPage(new LotteryMyBidFragment(), "My Bid");
        adapter.notifyDataSetChanged();
        // Three pages with a limit of 2 keep all three fragments alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because the tabs are built from the pager's current adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void back(View view) {
        ActivityLotteryHistory.this.finish();
    }
}

/*
 * Shows a three-tab history screen, with tabs Win, Lose and My Bid, filled with the same three
 * fragment classes the instant history screen uses, in a ViewPager tied to a TabLayout. onCreate
 * finds the views and builds the adapter. The refresh image rebuilds it with new fragments.
 * onResume notifies whichever adapter is current.
 */
package com.pritador.project.ls;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class ActivityRegularBazarHistory extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView update_image;
    /**
     * Package-private, unlike the other fields; each rebuild reassigns it, and onResume uses the
     * latest one.
     */
    ViewPagerAdapterInstantWarli adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_bazar_history_activity_layout);
        getSupportActionBar().hide();
        update_image = findViewById(R.id.dash_report_update);
        tabLayout = findViewById(R.id.tablayout_reports);
        viewPager = findViewById(R.id.viewpager_reports);
        setUpViewPagerAdapter();

        update_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sets a new adapter. The pager brings back the tabs' fragments with fresh
                // views, so each tab shows today's dates and an empty list again.
                initComponent();
            }
        });
    }

    /**
     * The views found here are the same ones from onCreate, so only the adapter rebuild takes
     * effect.
     */
    private void initComponent() {
        tabLayout = findViewById(R.id.tablayout_reports);
        viewPager = findViewById(R.id.viewpager_reports);
        setUpViewPagerAdapter();
        update_image = findViewById(R.id.dash_report_update);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume follows onCreate, which has already set the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * getTabAt returns null past the tab count, so the three tabs from setUpViewPagerAdapter must
     * already exist.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_win);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_lose);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_pending);
    }

    private void setUpViewPagerAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adapter = new ViewPagerAdapterInstantWarli(getSupportFragmentManager());
        }
        adapter.addPage(new InstantWarliWinFragment(), "Win");
        adapter.addPage(new InstantWarliLoseFragment(), "Lose");
        adapter.addPage(new InstantWarliMyBidFragment(), "My Bid");

        adapter.notifyDataSetChanged();
        // Three pages with a limit of 2 keep all three fragments in memory, since each page is
        // within two of any other.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because the tabs come from the pager's current adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void back(View view) {
        ActivityRegularBazarHistory.this.finish();
    }
}

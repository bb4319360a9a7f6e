/*
 * Pager adapter whose position 0 is a new DepositFragment and position 1 a new WithdrawalFragment,
 * created on each getItem call. Titles come from addPage in call order, so a title must be added
 * for every position the count exposes, or getPageTitle throws. The count defaults to 2;
 * setPageCount(1) shows only the deposit page, and a count above 2 makes getItem return null.
 */
package com.pritador.project.ls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapterDepositWithdrawal extends FragmentStatePagerAdapter {

    private final List<String> titleList = new ArrayList<String>();
    private int pageCount = 2;

    public ViewPagerAdapterDepositWithdrawal(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DepositFragment.newInstance();
            case 1:
                return WithdrawalFragment.newInstance();
        }
        return null;
    }
    @Override
    public int getCount() {
        return pageCount;
    }

    public void addPage(String name) {
        titleList.add(name);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}

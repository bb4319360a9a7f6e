/*
 * Pager adapter that holds fragments and their titles in two parallel lists, always added together
 * by addPage, so position i has fragment i and title i. getItemPosition reports a fragment's
 * current index, or POSITION_NONE once it is no longer in the list, so the pager drops it.
 */
package com.pritador.project.ls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapterInstantWarli extends FragmentPagerAdapter {
    private final List <Fragment> pageList = new ArrayList <> ();
    private final List <String> titleList = new ArrayList <> ();

    public ViewPagerAdapterInstantWarli(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return pageList.get(position);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    public void addPage(Fragment fragment, String title) {
        pageList.add(fragment);
        titleList.add(title);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pageList.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}

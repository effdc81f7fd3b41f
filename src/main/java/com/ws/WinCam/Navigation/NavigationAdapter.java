/*
 * Feeds a FragmentPagerAdapter from a caller-supplied list: each page is the list's fragment at
 * that index, and the page count is the list size.
 */
package com.ws.WinCam.Navigation;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class NavigationAdapter extends FragmentPagerAdapter {

    List<Fragment> fg_list=null;

    public NavigationAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> list) {
        super(fm, behavior);
        fg_list=list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fg_list.get(position);
    }

    @Override
    public int getCount() {
        return fg_list.size();
    }


}

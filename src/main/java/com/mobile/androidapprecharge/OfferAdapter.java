package com.mobile.androidapprecharge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/** The pages of a plan browser: one OfferFragment per plan category (tab) of the plans stored in MyPrefs "opData". */
public class OfferAdapter extends FragmentStatePagerAdapter {
    int tabCount;
    ArrayList<Integer> subname;

    public OfferAdapter(FragmentManager fm, int tabCount, ArrayList<Integer> subname) {
        super(fm);
        this.tabCount = tabCount;
        this.subname = subname;
    }

    @Override
    public Fragment getItem(int position) {
        return OfferFragment.newInstance(subname.get(position));
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}

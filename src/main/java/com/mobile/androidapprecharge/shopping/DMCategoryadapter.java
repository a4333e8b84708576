/*
 * Creates one DMSubCatFragment per tab from the sub-category id at that tab's index; the
 * FragmentStatePagerAdapter base may drop off-screen fragments and call getItem for them again.
 */
package com.mobile.androidapprecharge.shopping;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/** One page a tab of ActivityDmCategory: the products of one sub-category. */
public class DMCategoryadapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    ArrayList<String> subcategoryIds;

    public DMCategoryadapter(FragmentManager fm, int NumOfTabs, ArrayList<String> subcategoryIds) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.subcategoryIds = subcategoryIds;
    }

    @Override
    public Fragment getItem(int position) {
        return DMSubCatFragment.newInstance(subcategoryIds.get(position));
    }

    @Override
    public int getCount() {
        // Comes from the constructor, not from subcategoryIds, so the list must hold at least
        // NumOfTabs ids or getItem throws.
        return mNumOfTabs;
    }
}

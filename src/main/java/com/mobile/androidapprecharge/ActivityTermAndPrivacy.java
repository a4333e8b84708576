/*
 * Shows the terms of use and the privacy policy as two swipeable tabs. onCreate gives the
 * ViewPager an adapter holding the two fragments, links the TabLayout to it, and then swaps each
 * tab's default view for a custom label with its icon hidden. The order matters: tabs exist only
 * after setupWithViewPager runs on a pager that has an adapter, and setupTabIcons reads tabs 0 and
 * 1.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityTermAndPrivacy extends AppCompatActivity {

    private ViewPager viewPager;
    ImageView imgBack;
    private TabLayout tabLayout;

    private int[] tabIcons = {
            R.drawable.ic_home_black_24dp,
            R.drawable.ic_home_black_24dp
    };

    /**
     * Closes the screen; the view parameter only fits the click-listener lambda.
     */
    private void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termandprivacy);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        viewPager =  findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        imgBack = (ImageView)findViewById(R.id.imgBack);

        imgBack.setOnClickListener(view -> goBack(view));
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

    }

    /**
     * Inflates custom_tab2 once per tab and sets its label text. The icon is set and then hidden,
     * so only the text shows. getTabAt(0) and getTabAt(1) assume the two pages added in
     * setupViewPager.
     */
    private void setupTabIcons() {

        View tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
        TextView tv_tabLabel = (TextView)tabOne.findViewById(R.id.tab);
        ImageView img_icon = (ImageView)tabOne.findViewById(R.id.tab1);
        img_icon.setImageResource(R.drawable.ic_all_payment_req);
        img_icon.setVisibility(View.GONE);
        tv_tabLabel.setText("TERMS OF USE");
        tabLayout.getTabAt(0).setCustomView(tabOne);

        View tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
        TextView tv_tabLabel1 = (TextView)tabTwo.findViewById(R.id.tab);
        ImageView img_icon1 = (ImageView)tabTwo.findViewById(R.id.tab1);
        img_icon1.setImageResource(R.drawable.ic_all_payment_req);
        img_icon1.setVisibility(View.GONE);
        tv_tabLabel1.setText("PRIVACY POLICY");
        tabLayout.getTabAt(1).setCustomView(tabTwo);

    }

    /**
     * Adds the terms page before the privacy page; this order fixes each tab's position and must
     * match the labels set in setupTabIcons.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentTerms(), "TERMS OF USE");
        adapter.addFrag(new FragmentPrivacy(), "PRIVACY POLICY");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps the fragments and their titles in two parallel lists; addFrag appends to both, so
     * position i gives the matching page and title, and the page count is the number of fragments
     * added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}

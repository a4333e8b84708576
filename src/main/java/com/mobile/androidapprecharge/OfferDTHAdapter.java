package com.mobile.androidapprecharge;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/** The pages of the DTH plan browser (ActivityOfferDth): one page per plan category of the XML in MyPrefs "opData". */
public class OfferDTHAdapter extends OfferAdapter {

    public OfferDTHAdapter(FragmentManager fm, int tabCount, ArrayList<Integer> subname) {
        super(fm, tabCount, subname);
    }
}

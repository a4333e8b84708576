/*
 * Inflates the fixed fragment_terms layout without attaching it; the fragment manager adds it to
 * the container. The fragment holds no state or logic.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The terms of use page of ActivityTermAndPrivacy. */
public class FragmentTerms extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }
}

/*
 * Reports a tap on a view together with its list position.
 */
package com.mobile.androidapprecharge;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}

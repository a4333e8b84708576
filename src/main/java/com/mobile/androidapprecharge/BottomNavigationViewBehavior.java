/*
 * Ties the bottom bar's vertical offset to nested vertical scrolling in the CoordinatorLayout.
 */
package com.mobile.androidapprecharge;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** Slides the bottom navigation out while the content scrolls down, and back in when it scrolls up. */
public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are followed, and horizontal ones leave the bar alone.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Adds dy and clamps the result to 0..height. With height 56 and offset 40, dy 30 gives 56
        // (fully hidden) and dy -50 gives 0. consumed is left untouched, so the content still
        // scrolls the full dy.
        child.setTranslationY(Math.max(0f, Math.min(child.getHeight(), child.getTranslationY() + dy)));
    }
}

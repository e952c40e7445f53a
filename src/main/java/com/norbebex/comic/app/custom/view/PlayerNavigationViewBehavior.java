/*
 * CoordinatorLayout behavior that hides a bottom navigation bar while content scrolls down and
 * shows it again while content scrolls back up. onLayoutChild records the bar's height,
 * onStartNestedScroll accepts only vertical scrolls, and onNestedScroll picks a direction and
 * slides the bar by that height.
 */
package com.norbebex.comic.app.custom.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class PlayerNavigationViewBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {
    private int height;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, BottomNavigationView child, int layoutDirection) {
        // The height is recorded on each layout pass, so it stays current; before the first layout
        // it is 0, and sliding down would then not move the bar.
        this.height = child.getHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type) {
        // A positive dyConsumed means the content moved toward its end, which hides the bar; zero
        // leaves it where it is.
        if (dyConsumed > 0) {
            slideDown(child);
        } else if (dyConsumed < 0) {
            slideUp(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull BottomNavigationView child,
                                       @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes,
                                       int type) {
        // Declining horizontal scrolls means onNestedScroll is never called for them.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    private void slideUp(BottomNavigationView child) {
        child.clearAnimation();
        // A translation of 0 puts the bar back at its laid-out position over 200 milliseconds.
        child.animate().translationY(0).setDuration(200);
    }


    private void slideDown(BottomNavigationView child) {
        child.clearAnimation();
        // Moving down by the bar's full height places it just below its laid-out position, outside
        // the parent's visible area.
        child.animate().translationY(height).setDuration(200);
    }
}

/*
 * Adds a bottom navigation bar, inflated from a layout, to the attached container and styles it
 * from BottomNavParams. attach inflates the bar and adds it, bind applies size, background, icon
 * and text colors and the selection listener, and detach removes the bar. Because canSkipAttach
 * returns false, bind throws if attach has not run.
 */
package com.weldalor.readmi.host.bottomnav;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.host.base.HostView;
import com.weldalor.readmi.host.base.StyleParams;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class BottomNavHost extends HostView {

    private BottomNavigationView bottomNav;

    @Override
    public final void attach(FragmentManager fragmentManager, ViewGroup container) {
        super.attach(fragmentManager, container);

        // Inflated without a parent, so the container uses the layout params set below.
        View view = LayoutInflater.from(this.context).inflate(
            R.layout.activity_main_bottom_navigation, null);
        bottomNav = view.findViewById(R.id.bottom_navigation);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(view, p);
    }

    @Override
    public final void bind(StyleParams style) {
        super.bind(style);

        if (style instanceof BottomNavParams) {
            BottomNavParams params = (BottomNavParams) style;

            int width = params.width;
            int height = params.height;
            // Size changes only when both dimensions are nonzero; width 300 with height 0 keeps
            // the current size.
            if (height != 0 && width != 0) {
                ConstraintLayout.LayoutParams p = new ConstraintLayout
                    .LayoutParams(width, height);
                this.container.updateViewLayout(bottomNav, p);
            }

            int backgroundColor = params.backgroundColor;
            // A color of 0 leaves the current background as it is.
            if (backgroundColor != 0) {
                this.bottomNav.setBackgroundColor(backgroundColor);
            }

            if (params.useDefaultIconTint) {
                // Passing null clears the icon tint list, so the icon color pair in params is not
                // used.
                this.bottomNav.setItemIconTintList(null);
            } else {
                int checked = android.R.attr.state_checked;
                // The first state that matches wins: an item without state_checked takes the
                // normal color, and a checked item takes the checked color.
                ColorStateList cs = new ColorStateList(new int[][] {
                    new int[] {-checked},
                    new int[] {checked}
                }, new int[] {
                    params.iconNormalColor,
                    params.iconCheckedColor
                });
                this.bottomNav.setItemIconTintList(cs);
            }

            // Text colors are always applied, with no zero check, so fields left unset give color
            // 0.
            int checked = android.R.attr.state_checked;
            ColorStateList cs = new ColorStateList(new int[][] {
                new int[] {-checked},
                new int[] {checked}
            }, new int[] {
                params.textNormalColor,
                params.textCheckedColor
            });
            this.bottomNav.setItemTextColor(cs);

            BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener = params.itemSelectedListener;
            // A null listener keeps whatever listener was set before.
            if (itemSelectedListener != null) {
                this.bottomNav.setOnNavigationItemSelectedListener(itemSelectedListener);
            }
        }
    }

    @Override
    public final void detach() {
        super.detach();

        this.container.removeView(this.bottomNav);
    }

    @Override
    public final boolean canSkipAttach() {
        return false;
    }
}

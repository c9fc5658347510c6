/*
 * Style object for the bottom navigation bar. Size and background are copied through ViewStyle,
 * and the icon tint choice, icon and text colors and the selection listener are copied from the
 * builder. The fields are package-private, so BottomNavHost reads them directly.
 */
package com.weldalor.readmi.host.bottomnav;

import com.weldalor.readmi.host.base.ViewStyle;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavParams extends ViewStyle {

    boolean useDefaultIconTint;
    int iconNormalColor;
    int iconCheckedColor;
    int textNormalColor;
    int textCheckedColor;
    BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener;

    /**
     * The byte argument is ignored; this public constructor only forwards to the private one.
     */
    public BottomNavParams(BottomNavParamsBuilder b, byte unused) {
        this(b);
    }

    private BottomNavParams(BottomNavParamsBuilder b) {
        super(b);

        this.iconNormalColor = b.iconNormalColor;
        this.iconCheckedColor = b.iconCheckedColor;
        this.textNormalColor = b.textNormalColor;
        this.textCheckedColor = b.textCheckedColor;
        this.itemSelectedListener = b.itemSelectedListener;
        this.useDefaultIconTint = b.useDefaultIconTint;
    }

    public static final class BottomNavParamsBuilder extends ViewStyle.ViewStyleBase {

        public int iconNormalColor;
        public int iconCheckedColor;
        public int textNormalColor;
        public int textCheckedColor;
        public BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener;

        /**
         * Defaults to false, so the normal and checked icon colors are used unless this is set.
         */
        public boolean useDefaultIconTint = false;
    }
}

/*
 * Carries one tab's title and fragment, set through the Builder's public fields, for
 * TopTabFragment.bindItem to append to its pager. isReady reports false here, while TopTabFragment
 * reports true.
 */
package com.weldalor.readmi.tab;

import androidx.fragment.app.c;

import com.weldalor.readmi.k.panel.BasePanel;

public final class TabItem extends BasePanel {

    String title;
    c fragment;

    private TabItem(Builder builder) {
        this.title = builder.title;
        this.fragment = builder.fragment;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    public static final class Builder {
        public String title;
        public c fragment;

        public final TabItem build() {
            return new TabItem(this);
        }
    }
}

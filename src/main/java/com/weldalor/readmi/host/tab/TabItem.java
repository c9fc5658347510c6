/*
 * Carries one tab's title, badge number and fragment. A TabItem is built only through its Builder
 * and is read by TabBarPage.bindHost, which appends each field to its parallel lists.
 */
package com.weldalor.readmi.host.tab;

import androidx.fragment.app.Fragment;

import com.weldalor.readmi.host.base.HostView;

/**
 *  - Tab标签的项目.
 */
public final class TabItem extends HostView {

    String title;
    int number;
    Fragment fragment;

    private TabItem(Builder builder) {
        this.title = builder.title;
        this.number = builder.number;
        this.fragment = builder.fragment;
    }

    @Override
    public final boolean canSkipAttach() {
        return false;
    }

    public static final class Builder {

        public String title;
        public int number;
        public Fragment fragment;

        public final TabItem build() {
            return new TabItem(this);
        }
    }
}

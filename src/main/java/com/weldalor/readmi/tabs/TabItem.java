/*
 * Holds one tab's title, count and page fragment, set through its Builder; TabFragment.addTabItem
 * appends these to its parallel lists and ignores items of other types.
 */
package com.weldalor.readmi.tabs;

import com.weldalor.readmi.widget.base.BaseTabFragment;

public final class TabItem extends BaseTabFragment {

	String title;

	int count;

	androidx.fragment.app.c fragment;

	private TabItem(Builder builder) {
		this.title = builder.title;
		this.count = builder.count;
		this.fragment = builder.fragment;
	}

	@Override public final boolean hasTabs() { return false; }

	public static final class Builder {

		public    String   title;

		public    androidx.fragment.app.c fragment;

		public    int      count;

		public final TabItem build() {
			return new TabItem(this);
		}

	}

}

/*
 * Carries tab-bar display options on top of the BarListener settings, copied from a mutable
 * Builder into package-private fields that TabFragment.applyTabConfig reads. There, zero sizes and
 * margins and a null listener leave the matching setting unchanged.
 */
package com.weldalor.readmi.tabs;

import com.weldalor.readmi.widget.base.BarListener;
import com.google.android.material.tabs.TabLayout;

public final class TabConfig extends BarListener {

	boolean showNumber;

	int numberTextSize;

	int leftMargin;

	int rightMargin;

	TabLayout.b_2 tabListener;

	private TabConfig(Builder builder) {
		super(builder);
		this.showNumber = builder.showNumber;
		this.numberTextSize = builder.numberTextSize;
		this.leftMargin = builder.leftMargin;
		this.rightMargin = builder.rightMargin;
		this.tabListener = builder.tabListener;
	}

	public static final class Builder extends BarListener.Builder {

		public boolean showNumber;

		public int numberTextSize;

		public int leftMargin;

		public int rightMargin;

		public TabLayout.b_2 tabListener;

		public final TabConfig build() {
			return new TabConfig(this);
		}

	}

}

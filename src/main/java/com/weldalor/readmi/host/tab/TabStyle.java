/*
 * Holds the styling that TabBarPage.bind applies. A textSize or margin of zero leaves that setting
 * alone, and selectedIndex picks the page shown (default 0). A non-null selectedTab listener is
 * added and also keeps the first tab from being restyled.
 */
package com.weldalor.readmi.host.tab;

import com.weldalor.readmi.host.base.ViewStyle;
import com.google.android.material.tabs.TabLayout;

public final class TabStyle extends ViewStyle {

	boolean showNumbers;

	int textSize;

	int selectedIndex;

	int marginLeft, marginRight;

	TabLayout.BaseOnTabSelectedListener selectedTab;

	private TabStyle(Builder builder) {
		super(builder);
		this.showNumbers = builder.showNumbers;
		this.textSize = builder.textSize;
		this.marginLeft = builder.marginLeft;
		this.marginRight = builder.marginRight;
		this.selectedTab = builder.selectedTab;
		this.selectedIndex = builder.selectedIndex;
	}

	public static final class Builder extends ViewStyleBase {

		public boolean showNumbers;
		public int textSize;
		public int marginLeft, marginRight;
		public TabLayout.BaseOnTabSelectedListener selectedTab;
		public int selectedIndex;

		public final TabStyle build() {
			return new TabStyle(this);
		}
	}
}

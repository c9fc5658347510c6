/*
 * Style parameters for the loading page: the builder's indicator drawable is copied into a
 * package-visible field that LoadingPage.bind reads.
 */
package com.weldalor.readmi.host.loading;

import android.graphics.drawable.Drawable;

import com.weldalor.readmi.host.base.ViewStyle;

public final class LoadingParams extends ViewStyle {

	Drawable indicator;

	public LoadingParams(final Builder builder) {
		super(builder);
		this.indicator = builder.indicator;
	}

	public static final class Builder extends ViewStyleBase {

		public Drawable indicator;

		public final LoadingParams build() {
			return new LoadingParams(this);
		}
	}
}

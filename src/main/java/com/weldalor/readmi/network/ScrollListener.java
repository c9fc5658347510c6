/*
 * Tracks a visible or hidden state from RecyclerView vertical scroll distances, flipping once more
 * than 20 pixels have built up in the flipping direction, and logs every scroll event.
 */
package com.weldalor.readmi.network;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用滑动监听器
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {

	private int scrollOffset = 0;

	private boolean isVisible = true;

	private ScrollCallback callback;

	public ScrollListener(ScrollCallback callback) {
		this.callback = callback;
	}

	@Override public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		Log.e("readmi", "onScrollStateChanged:" + newState);
	}

	@Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		Log.e("readmi", "onScrolled:dx:" + dx + "dy:" + dy);
		// The check uses the total from earlier calls, so a flip lands one event late: while
		// visible, dy 15 then 10 gives 25, and the third call hides and resets to 0.
		if (scrollOffset > 20 && isVisible) {
			isVisible = false;
			scrollOffset = 0;
		} else if (scrollOffset < -20 && !isVisible) {
 			isVisible = true;
			scrollOffset = 0;
		}
 		// Only movement toward a flip is summed; scrolling the other way leaves the total
 		// unchanged.
 		if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {scrollOffset += dy;}
	}

}

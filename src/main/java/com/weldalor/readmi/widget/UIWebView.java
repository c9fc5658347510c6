package com.weldalor.readmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article body's WebView (it sits in a NestedScrollView and scrolls with the page).
 */
public class UIWebView extends WebView {

    public UIWebView(Context context) {
        super(context);
    }

    public UIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

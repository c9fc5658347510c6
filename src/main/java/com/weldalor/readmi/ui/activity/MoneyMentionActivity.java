/*
 * Sets the page title and then fills the content area with the static balance description layout;
 * it holds no state and makes no requests.
 */
package com.weldalor.readmi.ui.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.activity.base.BaseActivity;

/**
 * The balance description page, opened from the wallet's "balance description" row.
 */
public class MoneyMentionActivity extends BaseActivity {

    @Override
    protected void initContent(LayoutInflater inflater, ViewGroup container) {
        super.initContent(inflater, container);
        setTitle(R.string.activity_money_mention_title);
        // Passing true attaches the inflated layout straight into container, so nothing here adds
        // it by hand.
        inflater.inflate(R.layout.activity_money_mention, container, true);
    }
}

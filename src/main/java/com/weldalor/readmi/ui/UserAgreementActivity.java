/*
 * Displays the user agreement page in a WebView, with the title bar and back button enabled
 * through the BaseActivity overrides; the settings and login screens open it.
 */
package com.weldalor.readmi.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.detail.BaseActivity;

public class UserAgreementActivity extends BaseActivity {

    @Override
    public final boolean shouldShowTitleBar() {
        return true;
    }

    @Override
    public final boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_agreement);

        WebView webView = this.findViewById(R.id.activity_user_agreement_web_view);
        webView.loadUrl("https://app.example/agreement.html");
    }
}

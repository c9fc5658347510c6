// Stand-in for the Tingyun APM agent (com.networkbench), which no registry serves: its WebViewClient
// base class; a plain WebViewClient that adds nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}

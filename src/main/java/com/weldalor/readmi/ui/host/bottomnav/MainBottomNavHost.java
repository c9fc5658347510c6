/*
 * Declares a final bottom navigation host with no members of its own, so every behavior comes from
 * BottomNavHost.
 */
package com.weldalor.readmi.ui.host.bottomnav;

import com.weldalor.readmi.host.bottomnav.BottomNavHost;

public final class MainBottomNavHost extends BottomNavHost {
}

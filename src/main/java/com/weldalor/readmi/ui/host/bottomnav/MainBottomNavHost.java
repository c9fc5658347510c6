package com.weldalor.readmi.ui.moneyrecord;

import com.weldalor.readmi.host.bottomnav.BottomNavHost;

/**
 * Adds nothing to BottomNavHost; all behaviour is inherited from it.
 */
public final class MoneyRecordPage extends BottomNavHost {
}

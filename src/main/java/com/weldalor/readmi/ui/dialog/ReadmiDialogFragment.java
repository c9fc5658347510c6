/*
 * Declares a final fragment that adds nothing to TopTabFragment's behaviour.
 */
package com.weldalor.readmi.ui.dialog;

import com.weldalor.readmi.tab.TopTabFragment;

public final class ReadmiDialogFragment extends TopTabFragment {
}

/*
 * Supplies the hotfix base application with the class name of the delegate that holds startup
 * logic.
 */
package com.weldalor.readmi;

import com.velrolor.library.hotfix.BaseApplication;

public class CornReadingApplication extends BaseApplication {

    public CornReadingApplication() {
        super("com.weldalor.readmi.CornReadingApplicationLike");
    }
}

// Stand-in for the Tinker hot-fix SDK, which no registry serves: the one constant
// com.velrolor.library.hotfix.BaseApplication passes to TinkerApplication.
package com.tencent.tinker.loader.shareutil;

public final class ShareConstants {
    /** Flag set meaning "every patch type enabled"; the stand-in loads no patches at all. */
    public static final int TINKER_ENABLE_ALL = 7;

    private ShareConstants() {
    }
}

/*
 * Hands the ApplicationLike class name to Tinker's TinkerApplication, together with the flag
 * enabling every Tinker feature and the loader class name. A subclass then only has to supply that
 * name.
 */
package com.velrolor.library.hotfix;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 用于使用了HotfixSdk的app的Application
 */
public abstract class BaseApplication extends TinkerApplication {
    /**
     * 构造函数
     *
     * @param applicationLike 用于替代这个Application的ApplicationLike
     */
    public BaseApplication(String applicationLike) {
        super(ShareConstants.TINKER_ENABLE_ALL,
                applicationLike,
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}

/*
 * Hands application startup to a delegate class named by a string and wraps the super calls of
 * attachBaseContext and onCreate in NBSAppInstrumentation begin and end calls, which mark where
 * each super call starts and finishes.
 */
package com.weldalor.readmi;

import android.content.Context;

import com.velrolor.library.hotfix.BaseApplication;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CornPhotoAlbumApplication extends BaseApplication {
  public CornPhotoAlbumApplication() {
    // The delegate's fully qualified class name is passed as text, so the compiler does not check
    // it; renaming or moving CornPhotoAlbumApplicationLike needs this string changed to match.
    super("com.weldalor.readmi.CornPhotoAlbumApplicationLike");
  }

  @Override public void attachBaseContext(Context paramContext) {
    NBSAppInstrumentation.attachBaseContextBeginIns(paramContext);
    super.attachBaseContext(paramContext);
    NBSAppInstrumentation.attachBaseContextEndIns();
  }

  @Override public void onCreate() {
    NBSAppInstrumentation.applicationCreateBeginIns();
    super.onCreate();
    NBSAppInstrumentation.applicationCreateEndIns();
  }
}

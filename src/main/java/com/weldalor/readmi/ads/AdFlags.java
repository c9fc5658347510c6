package com.weldalor.readmi.ads;

/**
 * Holds per-process state. It is set only by the main-process onCreate.
 */
public final class AdFlags {

  /** 广告 SDK 是否已初始化 */
  public static boolean initialized;
}

/*
 * Finds a settings item by section and key through com.huawei.a.e.a_2, and a returns that item's
 * field c as a string.
 */
package com.huawei.a.a;

import com.huawei.a.e.e;

/**
 * 通过key在配置的某个小结里查找字符串值
 */
public abstract class c {
    /**
     * 通过section和key拿这个对应的字符串，找不到时返回空串
     */
    public static String a(String section, String key) {
        com.huawei.a.e.c item = b(section, key);
        if (item != null) {
            // A found item's c is returned unchanged, even if null; only a missing item becomes
            // the empty string.
            return item.c;
        }
        return "";
    }

    /**
     * 通过section和key拿这个配置单项，返回null表示没有这个项
     */
    public static com.huawei.a.e.c b(String section, String key) {
        com.huawei.a.e.a_2.a();
        e settingsSection = com.huawei.a.e.a_2.a(section);
        if (settingsSection != null) {
            return settingsSection.a(key);
        }
        return null;
    }
}

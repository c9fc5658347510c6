/*
 * Looks up a settings section through com.huawei.a.e.a_2, then an item in that section by key, and
 * returns a value read from the item. The string getter a goes through c, so a missing section and
 * a missing key both end in the same fallback. The boolean getter b repeats the same two-step
 * lookup itself.
 */
package com.huawei.a.a;

import com.huawei.a.e.e;

/**
 * 通过key在配置的某个小结里查找boolean型或String型值
 */
public abstract class a_2 {
    /**
     * 通过section和key拿这个对应的字符串，找不到时返回空串
     */
    public static String a(String section, String key) {
        // Field g of the found item is returned as is, so a present key whose g is null also gives
        // null here, just as c does for a missing key.
        com.huawei.a.e.b_2 item = c(section, key);
        if (item != null) {
            return item.g;
        }
        return "";
    }

    /**
     * 通过section和key拿这个对应的bool，找不到时返回false
     */
    public static boolean b(String section, String key) {
        com.huawei.a.e.a_2.a();
        e settingsSection = com.huawei.a.e.a_2.a(section);
        if (settingsSection != null) {
            com.huawei.a.e.c settingsItem = settingsSection.a(key);
            if (settingsItem != null) {
                return settingsItem.b;
            }
        }
        return false;
    }

    /**
     * 通过section和key拿这个配置单项，返回null表示没有这个项
     */
    public static com.huawei.a.e.b_2 c(String section, String key) {
        com.huawei.a.e.a_2.a();
        e settingsSection = com.huawei.a.e.a_2.a(section);
        if (settingsSection != null) {
            com.huawei.a.e.c settingsItem = settingsSection.a(key);
            if (settingsItem != null) {
                return settingsItem.g;
            }
        }
        return null;
    }
}

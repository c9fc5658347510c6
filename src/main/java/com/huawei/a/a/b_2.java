/*
 * Reads and writes string fields on the object held in field b of what com.huawei.a.e.a_2.a()
 * returns. Every method fetches that object afresh, so a value stored by a(String) is what e() and
 * a(true) later return. The setters store values without any checks.
 */
package com.huawei.a.a;

import android.text.TextUtils;

public abstract class b_2 {
    public static String a() {
        return com.huawei.a.e.a_2.a().b.e;
    }

    /**
     * When enabled is false this returns "" without touching the shared object.
     */
    public static String a(boolean enabled) {
        if (enabled) {
            return com.huawei.a.e.a_2.a().b.k;
        }
        return "";
    }

    public static void a(String value) {
        com.huawei.a.e.a_2.a().b.k = value;
    }

    public static String b() {
        return com.huawei.a.e.a_2.a().b.f;
    }

    public static void b(String value) {
        com.huawei.a.e.a_2.a().b.i = value;
    }

    /**
     * g为空时退回到f
     */
    public static String c() {
        com.huawei.a.e.d appItem = com.huawei.a.e.a_2.a().b;
        // TextUtils.isEmpty treats null and "" alike, so either one makes this fall back to f.
        if (TextUtils.isEmpty(appItem.g)) {
            return appItem.f;
        }
        return appItem.g;
    }

    public static String d() {
        return com.huawei.a.e.a_2.a().b.i;
    }

    public static String e() {
        return com.huawei.a.e.a_2.a().b.k;
    }

    public static String f() {
        return com.huawei.a.e.a_2.a().b.o;
    }
}

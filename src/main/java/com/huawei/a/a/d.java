/*
 * Reads two numbers and two strings from the section returned by e() on com.huawei.a.e.a_2.a(),
 * falling back to fixed defaults when that section is null. The setter a(String) writes instead to
 * field c of that object's field d.
 */
package com.huawei.a.a;

import com.huawei.a.e.f;

public abstract class d {
    /**
     * 没有配置时返回3
     */
    public static int a() {
        f baseSection = com.huawei.a.e.a_2.a().e();
        if (baseSection != null) {
            return baseSection.b;
        }
        return 3;
    }

    public static void a(String value) {
        com.huawei.a.e.a_2.a().d.c = value;
    }

    /**
     * 没有配置时返回5
     */
    public static int b() {
        f baseSection = com.huawei.a.e.a_2.a().e();
        if (baseSection != null) {
            return baseSection.c;
        }
        return 5;
    }

    /**
     * Both string getters give "" only when the section is null; a null field in a present section
     * comes back as null.
     */
    public static String c() {
        f baseSection = com.huawei.a.e.a_2.a().e();
        if (baseSection != null) {
            return baseSection.d;
        }
        return "";
    }

    public static String d() {
        f baseSection = com.huawei.a.e.a_2.a().e();
        if (baseSection != null) {
            return baseSection.e;
        }
        return "";
    }
}

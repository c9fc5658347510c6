// Stand-in for the GDT (Tencent ads) SDK, com.qq.e, which no registry serves: the error an ad
// listener receives.
package com.qq.e.comm.util;

public class AdError {
    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

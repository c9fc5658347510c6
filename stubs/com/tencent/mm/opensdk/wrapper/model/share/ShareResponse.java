// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: the answer to a share; code 0 = shared.
package com.tencent.mm.opensdk.wrapper.model.share;

public final class ShareResponse {
    private final int code;

    public ShareResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

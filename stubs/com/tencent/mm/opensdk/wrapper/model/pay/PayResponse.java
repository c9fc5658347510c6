// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: the answer to WeChatSdk.weChatPay(); code 0 = paid.
package com.tencent.mm.opensdk.wrapper.model.pay;

public final class PayResponse {
    private final int code;

    public PayResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: the answer to WeChatSdk.launchMiniProgram(); code 0 = launched.
package com.tencent.mm.opensdk.wrapper.model.launch;

public final class LaunchMiniProgramResponse {
    private final int code;

    public LaunchMiniProgramResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

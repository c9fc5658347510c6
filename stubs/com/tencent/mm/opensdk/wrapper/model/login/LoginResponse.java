// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: the answer to WeChatSdk.login(); code 0 = authorised, with an auth code.
package com.tencent.mm.opensdk.wrapper.model.login;

public final class LoginResponse {
    private final int code;
    private final String authorizationCode;
    private final String country;
    private final String language;

    public LoginResponse(int code, String authorizationCode, String country, String language) {
        this.code = code;
        this.authorizationCode = authorizationCode;
        this.country = country;
        this.language = language;
    }

    public int getCode() {
        return code;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }
}

/*
 * Gson model for an ad-loading reply: the paged rows and counters come from PageResult, plus
 * timing values and a numeric ad platform code.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class AdLoadConfig<T>
    extends PageResult<T> {
    public enum AdPlatform {
        IN_HOUSE(1),
        GDT(2),
        PANGOLIN(3);
        
        /**
         * Numeric code for each platform; no method here maps a code back to a constant.
         */
        public final int code;
        private AdPlatform(int code) {
            this.code = code;
        }
    }
    
    @SerializedName("next_req_time")
    public int nextReqTime;
    @SerializedName("delay")
    public int delay;
    @SerializedName("ad_platform")
    public int adPlatform;
}

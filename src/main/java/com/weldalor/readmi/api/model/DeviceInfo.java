/*
 * Gson model of a device snapshot: hardware and OS identifiers, screen metrics, network and
 * carrier details, location, battery and status flags. Every field is private and no accessors are
 * defined here, so values are reached only through reflection, such as Gson's. The JSON keys are
 * short codes unrelated to the Java names, so renaming a field leaves the wire format unchanged,
 * but editing a @SerializedName value changes it.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("ei")
    private String imei;
    @SerializedName("andid")
    private String androidId;
    @SerializedName("fbid")
    private String facebookAttributionId;
    @SerializedName("gvid")
    private String googleAdvertisingId;
    @SerializedName("mac")
    private String macAddress;
    /**
     * The flag is kept as an int rather than a boolean, so the JSON carries a number.
     */
    @SerializedName("glat")
    private int isGoogleLimitAdTrackEnable;
    @SerializedName("rt")
    private long timestamp;
    @SerializedName("lc")
    private String languageCode;
    @SerializedName("cc")
    private String countryCode;
    @SerializedName("si")
    private String imsi;
    @SerializedName("sn")
    private String serialNumber;
    @SerializedName("nt")
    private int networkType;
    @SerializedName("bssid")
    private String bssid;
    @SerializedName("ssid")
    private String ssid;
    @SerializedName("mcc")
    private String mcc;
    @SerializedName("mnc")
    private String mnc;
    @SerializedName("apn")
    private String accessPointName;
    @SerializedName("osv")
    private String osVersion;
    @SerializedName("brd")
    private String brand;
    @SerializedName("dd")
    private String model;
    @SerializedName("dv")
    private String manufacturer;
    /**
     * Latitude and longitude are primitives, so an unset position is serialized as 0.0 rather than
     * left out.
     */
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lon")
    private double longitude;
    @SerializedName("cn")
    private String carrierName;
    @SerializedName("pn")
    private String packageName;
    @SerializedName("sd")
    private int screenDensity;
    @SerializedName("sw")
    private int screenWidth;
    @SerializedName("sh")
    private int screenHeight;
    @SerializedName("btt")
    private long bootTime;
    @SerializedName("rb")
    private int battery;
    @SerializedName("rot")
    private int isRoot;
    @SerializedName("ise")
    private int isSimulator;
    @SerializedName("sty")
    private int simulatorType;
    @SerializedName("sds")
    private int sdcardStatus;
    @SerializedName("utc")
    private String utc;
    /**
     * The JSON key begins with a digit, which a Java identifier cannot, so the field is named
     * threeGst and the key is given explicitly.
     */
    @SerializedName("3gst")
    private int threeGst;
    
    public DeviceInfo() {
    }
}

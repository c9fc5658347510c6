/*
 * Every public method ends in one of the two trackEvent overloads. These forward to
 * MobclickAgent.onEvent, with the parameter map or without it.
 */
package com.weldalor.readmi.module.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Custom events, handed on to the analytics SDK (Umeng). trackEvent is also called onEvent,
 * logEvent and track.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void trackEvent(Context context, String eventId) {
        // A null context returns before the SDK call, so the event is dropped without an error.
        // eventId is passed on unchecked.
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
        if (context != null) {
            // The params map is handed to the SDK as given, without a copy or check here.
            MobclickAgent.onEvent(context, eventId, params);
        }
    }

    public static void onEvent(Context context, String eventId) {
        trackEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        trackEvent(context, eventId, params);
    }

    public static void logEvent(Context context, String eventId) {
        trackEvent(context, eventId);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
        trackEvent(context, eventId, params);
    }

    public static void track(Context context, String eventId) {
        trackEvent(context, eventId);
    }

    public static void track(Context context, String eventId, Map<String, String> params) {
        trackEvent(context, eventId, params);
    }
}

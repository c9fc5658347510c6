/*
 * Writes values into a JSONObject without letting failures escape. A null object is ignored, and
 * any Throwable from put is dropped, leaving the key unwritten.
 */
package com.weldalor.readmi.util;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

/**
 * - Json转化相关的工具类.
 */
@NBSInstrumented
public final class JsonUtils {

	public static void putInt(JSONObject json, String key, int value) {
		if (json == null) {
			return;
		}

		try {
			json.put(key, value);
		}
		catch (Throwable ignored) {

		}
	}

	public static void putDouble(JSONObject json, String key, double value) {
		if (json == null) {
			return;
		}

		try {
			// JSONObject rejects NaN and infinite doubles with an exception, so such a value
			// silently writes nothing.
			json.put(key, value);
		}
		catch (Throwable ignored) {

		}
	}

	public static void putString(JSONObject json, String key, String value) {
		if (json == null) {
			return;
		}

		try {
			// Null, empty and whitespace-only strings are all stored as an empty string.
			if (StringUtils.isBlank(value)) {
				json.put(key, "");
			}
			else {
				json.put(key, value);
			}
		}
		catch (Throwable ignored) {

		}
	}
}

/*
 * Marker interface for the style objects passed to HostView.bind, implemented by ViewStyle.
 */
package com.weldalor.readmi.host.base;

public interface StyleParams {}

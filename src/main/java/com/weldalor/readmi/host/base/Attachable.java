/*
 * Marker interface with no members, implemented by HostView and accepted by HostView.bindHost.
 */
package com.weldalor.readmi.host.base;

public interface Attachable {}

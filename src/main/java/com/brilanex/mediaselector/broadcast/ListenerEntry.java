/*
 * Pairs a callback with the tag passed to it as key.
 */
package com.brilanex.mediaselector.broadcast;

/**
 * 定义一个监听条目，以便于识别不同类型的监听器
 */
public final class ListenerEntry {

    public MediaActionCallback callback;

    public String tag;
}

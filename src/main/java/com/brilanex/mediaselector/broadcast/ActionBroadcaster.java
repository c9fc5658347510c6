/*
 * Fans five in-process button-click broadcasts out to registered callbacks. getInstance creates a
 * single instance, which registers one ActionReceiver with LocalBroadcastManager for the five
 * actions. When a matching Intent arrives, onReceive walks the shared listeners list in insertion
 * order and calls that action's callback method with each entry's tag. addListener and
 * removeListener edit the same list, and a receiver that was cleared is registered again on the
 * next getInstance.
 */
package com.brilanex.mediaselector.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于统一调度事件监听
 */
public final class ActionBroadcaster {

    /**
     * Application context taken from the constructor argument; the receiver is registered against
     * it.
     */
    public Context context;

    public ActionReceiver receiver;

    /**
     * Listener entries in the order they were added; onReceive reads this list on each broadcast,
     * and nothing here synchronizes access to it.
     */
    List<ListenerEntry> listeners;

    /**
     * The receiver registered in the constructor is not unregistered by this class. A caller that
     * unregisters it and clears receiver gets a new one registered on the next getInstance.
     */
    private static ActionBroadcaster instance;

    private ActionBroadcaster(Context context) {
        // Thrown before instance is assigned, so a failed first call leaves instance null and the
        // next getInstance tries again.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        this.context = context.getApplicationContext();

        listeners = new ArrayList<>();
        register();
    }

    /**
     * Replaces receiver with a new ActionReceiver; its filter lists exactly the action strings
     * handled in onReceive, so an action added to one must be added to the other.
     */
    private void register() {
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_CONFIRM_BUTTON_CLICKED");
        filter.addAction("com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_BACK_BUTTON_CLICKED");
        filter.addAction("com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_TAKE_PHOTO_BUTTON_CLICKED");
        filter.addAction("com.brilanex.mediaselector.intent.action.PREVIEW_MEDIA_PAGE_SELECTION_BUTTON_CLICKED");
        filter.addAction("com.brilanex.mediaselector.intent.action.PREVIEW_MEDIA_PAGE_DESELECTION_BUTTON_CLICKED");
        // LocalBroadcastManager only delivers Intents sent through it within this process, and it
        // calls onReceive on the main thread.
        LocalBroadcastManager
                .getInstance(this.context)
                .registerReceiver(receiver, filter);
    }

    /**
     * 获取ActionBroadcaster
     * @throws IllegalArgumentException 参数context为null时
     */
    public static synchronized ActionBroadcaster getInstance(Context context) throws IllegalArgumentException {
        // Later calls ignore their context argument and return the existing instance, so a null
        // context only throws on the first call.
        if (instance == null) {
            instance = new ActionBroadcaster(context);
        } else if (instance.receiver == null) {
            instance.register();
        }
        return instance;
    }

    /**
     * 添加事件监听
     */
    public final void addListener(ListenerEntry entry) {
        // ListenerEntry does not override equals, so contains compares by identity: adding the
        // same object twice keeps one copy, while two separate entries with equal fields are both
        // kept.
        if (entry == null || listeners.contains(entry)) return;
        listeners.add(entry);
    }

    /**
     * 移除事件监听
     */
    public final void removeListener(ListenerEntry entry) {
        if (entry == null) return;
        listeners.remove(entry);
    }

    /**
     * 提供事件统一转发功能
     * 对包含特定操作的特定广播，按照接收顺序进行统一转发
     */
    public final class ActionReceiver extends BroadcastReceiver {

        private ActionReceiver() { }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            // Intents without an action are dropped; an action outside the five cases falls
            // through the switch and does nothing.
            if (action == null) return;
            switch (action) {
                case "com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_CONFIRM_BUTTON_CLICKED":
                    for (ListenerEntry entry : listeners) {
                        // 避免错误中断
                        try {
                            // A null callback throws here and is caught like any other exception,
                            // so that entry is skipped; tag is passed as is, null included.
                            entry.callback.onConfirmClicked(entry.tag);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case "com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_BACK_BUTTON_CLICKED":
                    for (ListenerEntry entry : listeners) {
                        // 避免错误中断
                        try {
                            entry.callback.onBackClicked(entry.tag);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case "com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_TAKE_PHOTO_BUTTON_CLICKED":
                    for (ListenerEntry entry : listeners) {
                        // 避免错误中断
                        try {
                            entry.callback.onTakePhotoClicked(entry.tag);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case "com.brilanex.mediaselector.intent.action.PREVIEW_MEDIA_PAGE_SELECTION_BUTTON_CLICKED":
                    for (ListenerEntry entry : listeners) {
                        // 避免错误中断
                        try {
                            entry.callback.onPreviewSelectClicked(entry.tag);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case "com.brilanex.mediaselector.intent.action.PREVIEW_MEDIA_PAGE_DESELECTION_BUTTON_CLICKED":
                    for (ListenerEntry entry : listeners) {
                        // 避免错误中断
                        try {
                            entry.callback.onPreviewDeselectClicked(entry.tag);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }
}

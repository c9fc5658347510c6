/*
 * Base for views placed inside a container the caller supplies. attach must run first: it checks
 * its arguments, records the fragment manager and container, and takes the container's context and
 * its application context. bind and bindHost throw unless attach has run or the subclass returns
 * true from canSkipAttach. detach does nothing here and is left to subclasses.
 */
package com.weldalor.readmi.host.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

public abstract class HostView implements Attachable {

    public Context context;
    public Context appContext;
    public FragmentManager fragmentManager;
    public ViewGroup container;

    private boolean attached = false;

    public void attach(FragmentManager fragmentManager, ViewGroup container) {
        if (fragmentManager == null) {
            throw new IllegalArgumentException("FragmentManager must not be null");
        }
        if (container == null) {
            throw new IllegalArgumentException("Container must not be null");
        }

        this.attached = true;
        this.context = container.getContext();
        this.appContext = this.context.getApplicationContext();
        this.fragmentManager = fragmentManager;

        this.container = container;
    }

    /** Older name of attach, kept for the callers that use it. */
    public void attach2(FragmentManager fragmentManager, ViewGroup container) {
        attach(fragmentManager, container);
    }

    /**
     * A null params returns before the attach check, so binding null never throws.
     */
    public void bind(StyleParams params) {
        if (params == null) {
            return;
        }

        this.checkAttached();
    }

    public void detach() {}

    /**
     * As with bind, a null host returns early, and otherwise only the attach check runs.
     */
    public void bindHost(Attachable host) {
        if (host == null) {
            return;
        }

        this.checkAttached();
    }

    /**
     * Returning true lets bind and bindHost run before attach.
     */
    protected abstract boolean canSkipAttach();

    private void checkAttached() {
        if (this.canSkipAttach()) {
            return;
        }
        if (!this.attached) {
            throw new IllegalStateException("Please call attach(FragmentManager, ViewGroup) method first");
        }
    }
}

package com.weldalor.readmi.model;

import java.io.Serializable;

/**
 * Serializable and non-final; all flags start false.
 */
public class ToggleState implements Serializable {
    public boolean initialized;
    public boolean warned;
    public boolean dialogShown;
    public boolean tipShown;
    public boolean resultSeen;
    public boolean closed;

    /**
     * Returns all six flags to the false state of a new instance.
     */
    public final void reset() {
        initialized = false;
        warned = false;
        dialogShown = false;
        tipShown = false;
        resultSeen = false;
        closed = false;
    }

    /**
     * Idempotent; calling again changes nothing.
     */
    public final void markWarned() {
        if (warned) return;
        warned = true;
    }

    public final void markTipShown() {
        if (tipShown) return;
        tipShown = true;
    }
}

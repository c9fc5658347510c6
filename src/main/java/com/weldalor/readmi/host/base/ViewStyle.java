/*
 * Holds width, height and background color, copied once from a builder that extends ViewStyleBase;
 * each host's params class extends it and adds its own fields.
 */
package com.weldalor.readmi.host.base;

public class ViewStyle implements StyleParams {
    public int width;
    public int height;
    public int backgroundColor;

    public ViewStyle(ViewStyleBase b) {
        this.width = b.width;
        this.height = b.height;
        this.backgroundColor = b.backgroundColor;
    }
    public abstract static class ViewStyleBase {
        protected int width;
        protected int height;
        protected int backgroundColor;
    }
}

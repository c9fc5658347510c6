/*
 * Style object for ExceptionHost that holds an image resource and a message, built through
 * ExceptionParamsBuilder.build, which copies both builder fields.
 */
package com.weldalor.readmi.host.exception;

import com.weldalor.readmi.host.base.ViewStyle;

public final class ExceptionParams extends ViewStyle {

    /**
     * Package-private, so ExceptionHost reads these fields directly.
     */
    int imageRes;
    String message;

    public ExceptionParams(ExceptionParamsBuilder b) {
        super(b);

        this.imageRes = b.imageRes;
        this.message = b.message;
    }

    public static final class ExceptionParamsBuilder extends ViewStyle.ViewStyleBase {

        public int imageRes;
        public String message;

        public final ExceptionParams build() {
            return new ExceptionParams(this);
        }
    }
}

package com.b.a.channel;

/**
 * Checked exception with only a message; ApkSigningReader catches it and returns null.
 */
public final class ChannelException extends Exception {
    public ChannelException(String message) {
        super(message);
    }
}

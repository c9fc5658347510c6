/*
 * Reads a channel string stored as an ID-value pair in an APK's signing block.
 * readSigningBlockPairs opens the file read-only and lets SigningBlockReader locate the block and
 * split it into a map of IDs to buffers. readChannelValue then picks the channel entry and decodes
 * it as UTF-8, returning null when the entry or the map is missing.
 */
package com.b.a.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ApkSigningReader {

    public static String readChannelValue(File file) {
        Map<Integer, ByteBuffer> result = readSigningBlockPairs(file);
        byte[] valueBytes = null;
        if (result != null) {
            // ID of the channel entry inside the APK signing block
            ByteBuffer valueBuffer = result.get(1903654775);
            if (valueBuffer != null) {
                // Copies only the bytes from position to limit, shifted by arrayOffset, so a slice
                // of a larger backing array yields just this entry; the buffer must be
                // array-backed.
                valueBytes = Arrays.copyOfRange(valueBuffer.array(),
                        valueBuffer.arrayOffset() + valueBuffer.position(),
                        valueBuffer.arrayOffset() + valueBuffer.limit());
            }
        }
        if (valueBytes == null) {
            return null;
        }
        try {
            return new String(valueBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Map<Integer, ByteBuffer> readSigningBlockPairs(File file) {
        RandomAccessFile rFile = null;
        FileChannel fileChannel = null;
        Map<Integer, ByteBuffer> result = null;
        try {
            rFile = new RandomAccessFile(file, "r");
            fileChannel = rFile.getChannel();
            Pair<?, ?> signingBlock = SigningBlockReader.findSigningBlock(fileChannel);
            result = SigningBlockReader.readPairs((ByteBuffer) signingBlock.first);
        } catch (IOException | ChannelException e1) { } finally {
            // The channel and then the file are closed in finally, each guarded so that a failed
            // close still lets the other run.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ignored) { }
            }
            if (rFile != null) {
                try {
                    rFile.close();
                } catch (IOException ignored) { }
            }
        }
        return result;
    }
}

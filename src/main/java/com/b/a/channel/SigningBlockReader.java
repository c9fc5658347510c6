/*
 * Finds the block in three steps. It scans the file tail for the ZIP end-of-central-directory
 * record to get the central directory offset, reads the 24-byte footer just before that offset (a
 * size and two magic longs), and then reads the whole block that size describes. readPairs walks
 * the returned buffer as a sequence of 8-byte length, 4-byte id and value entries. Every read goes
 * through read, which fills a little-endian heap buffer with positional reads.
 */
package com.b.a.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block in front of the ZIP central directory and splits it into its
 * ID-value pairs.
 */
final class SigningBlockReader {
    private static final int EOCD_MAGIC = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private SigningBlockReader() {
    }

    /** Returns the whole block (little-endian heap buffer) and its offset in the file. */
    static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException, ChannelException {
        long centralDirOffset = findCentralDirOffset(channel);
        // 32 is the smallest possible block: an 8-byte leading size plus the 24-byte footer, with
        // no pairs.
        if (centralDirOffset < 32) {
            throw new ChannelException("no room for an APK Signing Block");
        }
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        long footerSize = footer.getLong(0);
        if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
            throw new ChannelException("no APK Signing Block before the central directory");
        }
        // The size field does not count itself, so an empty block has footerSize 24 and totalSize
        // 32.
        long totalSize = footerSize + 8;
        long blockOffset = centralDirOffset - totalSize;
        // The lower bound also rejects negative values read from the 64-bit field. The int bound
        // is needed because the block is read into a single array-backed buffer.
        if (footerSize < 24 || totalSize > Integer.MAX_VALUE || blockOffset < 0) {
            throw new ChannelException("APK Signing Block size out of range: " + footerSize);
        }
        ByteBuffer block = read(channel, blockOffset, (int) totalSize);
        // The leading size copy must equal the footer's copy, or the block is rejected.
        if (block.getLong(0) != footerSize) {
            throw new ChannelException("APK Signing Block sizes differ");
        }
        return new Pair<>(block, blockOffset);
    }

    /** Splits the pairs between the block's leading size and its footer; values are slices. */
    static Map<Integer, ByteBuffer> readPairs(ByteBuffer block) throws ChannelException {
        Map<Integer, ByteBuffer> pairs = new LinkedHashMap<>();
        // Pairs lie between the 8-byte leading size and the 24-byte footer.
        int end = block.capacity() - 24;
        int pos = 8;
        while (pos < end) {
            if (end - pos < 8) {
                throw new ChannelException("truncated pair length at " + pos);
            }
            long length = block.getLong(pos);
            // The length counts the 4-byte id, so 4 means an empty value. It must also fit before
            // the footer: at pos 8 with end 100, at most 84 is allowed.
            if (length < 4 || length > end - pos - 8) {
                throw new ChannelException("pair length out of range: " + length);
            }
            int id = block.getInt(pos + 8);
            // Uses duplicate so the block's own position and limit stay untouched. The slice
            // shares the block's bytes and holds length - 4 bytes.
            ByteBuffer value = block.duplicate();
            value.position(pos + 12).limit(pos + 8 + (int) length);
            // A repeated id replaces the earlier value but keeps its first place in the map's
            // order.
            pairs.put(id, value.slice());
            pos += 8 + (int) length;
        }
        return pairs;
    }

    private static long findCentralDirOffset(FileChannel channel) throws IOException, ChannelException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ChannelException("file too small for a ZIP");
        }
        // The record is 22 bytes plus a comment of at most 0xffff bytes, so it must lie within
        // this tail.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        // Scans backwards from the latest possible start. A candidate counts only if its comment
        // length reaches exactly to the end of the file; a file with no comment matches at i =
        // tailSize - 22 with commentLength 0.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            int commentLength = tail.getShort(i + 20) & 0xffff;
            if (tail.getInt(i) == EOCD_MAGIC && i + EOCD_MIN_SIZE + commentLength == tailSize) {
                // The central directory offset is the unsigned 32-bit field at offset 16 of the
                // record.
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        throw new ChannelException("no ZIP end of central directory");
    }

    private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            // A positional read does not move the channel's position and may return fewer bytes,
            // so the loop continues from buffer.position(). A negative result means the file ended
            // before size bytes were read.
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        // Resets the position to 0 so the caller sees all size bytes. The data itself is not
        // changed.
        buffer.clear();
        return buffer;
    }
}

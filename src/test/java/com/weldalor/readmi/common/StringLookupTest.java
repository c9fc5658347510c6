/*
 * Checks StringLookup.lookupString against APK files built byte by byte. Each test writes a file
 * to a temporary folder, points the application's sourceDir at it and asks for a key. The two
 * builders put a signing block with one ID-value pair in front of an empty ZIP's end record, so
 * the block ends exactly where the central directory is said to start.
 */
package com.weldalor.readmi.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel job: the app reads its channel from the APK's signing block. */
@RunWith(RobolectricTestRunner.class)
public class StringLookupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheChannelFromTheApksSigningBlock() throws Exception {
        // The JSON value is 20 bytes, so the pair takes 32, size holds 56, the block is 64 bytes
        // and the ZIP record gives 64 as the central directory offset.
        Context context = withApk(apk(signingBlock(0x71777777, "{\"channel\":\"shop-7\"}")));
        assertEquals("shop-7", StringLookup.lookupString(context, "channel"));
        assertEquals("", StringLookup.lookupString(context, "missing"));
    }

    @Test
    public void anApkWithoutSigningBlockOrChannelEntryGivesAnEmptyChannel() throws Exception {
        assertEquals("", StringLookup.lookupString(withApk(apk(new byte[0])), "channel"));
        // The only pair here has a different ID and a value that is not JSON; the channel must
        // still be empty.
        Context other = withApk(apk(signingBlock(0x7109871a, "signature")));
        assertEquals("", StringLookup.lookupString(other, "channel"));
    }

    private Context withApk(byte[] bytes) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The lookup is given this Application as its Context, so any read of the app's own APK
        // through sourceDir lands on the written file.
        app.getApplicationInfo().sourceDir = file.getPath();
        return app;
    }

    /** A signing block with one ID-value pair, as the v2 signature scheme lays it out. */
    private static byte[] signingBlock(int id, String value) {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        long pairs = 8 + 4 + v.length;
        long size = pairs + 24; // pairs + footer size field + magic
        ByteBuffer b = ByteBuffer.allocate((int) (size + 8)).order(ByteOrder.LITTLE_ENDIAN);
        // The leading size field is not counted in size, which is why the buffer is size + 8 bytes
        // long; the same size is written again before the magic.
        b.putLong(size).putLong(4 + v.length).putInt(id).put(v).putLong(size);
        b.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    /** An empty ZIP whose central directory starts right after the given block. */
    private static byte[] apk(byte[] block) {
        ByteBuffer b = ByteBuffer.allocate(block.length + 22).order(ByteOrder.LITTLE_ENDIAN);
        // The 22-byte ZIP end record: signature, two disk numbers, two entry counts of zero, a
        // directory size of zero, an offset equal to the block's length, and no comment.
        b.put(block).putInt(0x06054b50).putShort((short) 0).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0).putInt(0).putInt(block.length).putShort((short) 0);
        return b.array();
    }
}

/*
 * Closes any mix of streams, readers, writers, sockets, cursors, processes and other Closeables in
 * one call, skipping nulls. Each argument is matched by type and closed on its own, so an
 * IOException from one is swallowed and the rest are still closed.
 */
package com.weldalor.readmi.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * - IO流操作相关工具类.
 */
public final class IoUtils {

    /**
     * Varargs may also be passed as an explicit array; a null array throws NullPointerException at
     * streams.length.
     */
    public static void closeQuietly(Object... streams) {
        InputStream is = null;
        OutputStream os = null;
        Writer writer = null;
        Reader reader = null;
        RandomAccessFile raf = null;
        Socket socket = null;
        ServerSocket ss = null;
        Process p = null;
        Cursor cursor = null;


        // An empty call does nothing. Arguments are handled in order, and one of an unsupported
        // type throws a RuntimeException that is not caught, so later arguments stay open.
        for (int i = 0; i < streams.length; i++) {
            Object stream = streams[i];
            if (stream == null) {
                continue;
            }

            // Only IOException is swallowed; runtime exceptions from close or destroy propagate
            // and end the loop.
            try {
                // The specific types are tested before the general Closeable branch, which takes
                // anything else that implements Closeable.
                if (stream instanceof InputStream) {
                    is = (InputStream) stream;
                    if (is != null) {
                        is.close();
                    }
                }
                else if (stream instanceof OutputStream) {
                    os = (OutputStream) stream;
                    if (os != null) {
                        os.close();
                    }
                }
                else if (stream instanceof Writer) {
                    writer = (Writer) stream;
                    if (writer != null) {
                        writer.close();
                    }
                }
                else if (stream instanceof Reader) {
                    reader = (Reader) stream;
                    if (reader != null) {
                        reader.close();
                    }
                }
                else if (stream instanceof RandomAccessFile) {
                    raf = (RandomAccessFile) stream;
                    if (raf != null) {
                        raf.close();
                    }
                }
                else if (stream instanceof Socket) {
                    socket = (Socket) stream;
                    // A socket that never connected is left as it is.
                    if (socket != null && socket.isConnected()) {
                        socket.close();
                    }
                }
                else if (stream instanceof ServerSocket) {
                    ss = (ServerSocket) stream;
                    // Server sockets and cursors that are already closed are skipped.
                    if (ss != null && !ss.isClosed()) {
                        ss.close();
                    }
                }
                else if (stream instanceof Process) {
                    p = (Process) stream;
                    if (p != null) {
                        // A Process is not Closeable, so it is ended with destroy instead.
                        p.destroy();
                    }
                }
                else if (stream instanceof Cursor) {
                    cursor = (Cursor) stream;
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                else if (stream instanceof Closeable) {
                    Closeable des = (Closeable) stream;
                    if (des != null) {
                        des.close();
                    }
                }
                else {
                    throw new RuntimeException();
                }
            }
            catch (IOException ignored) {

            }
        }
    }
}

/*
 * Copies all bytes from an input stream to an output stream in 1024-byte chunks, using buffered
 * wrappers.
 */
package com.beltetro.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utils to support url requests
 */
public class Utils {

    public static void CopyStream(InputStream is, OutputStream os) {
        final int buf_size = 1024;
        BufferedInputStream bIs = new BufferedInputStream(is);
        BufferedOutputStream bOs = new BufferedOutputStream(os);
        try {
            byte[] bytes = new byte[buf_size];
            for (; ; ) {
                // read returns -1 only at end of stream; a count of 0 writes nothing and the loop
                // goes on.
                int count = bIs.read(bytes, 0, buf_size);
                if (count == -1) {
                    break;
                }
                bOs.write(bytes, 0, count);
            }
            // The flush is needed because neither wrapper is closed, so buffered bytes would
            // otherwise stay unwritten. Any exception ends the copy silently, and the caller still
            // owns both streams.
            bOs.flush();
        } catch (Exception ignored) {
        }
    }

}

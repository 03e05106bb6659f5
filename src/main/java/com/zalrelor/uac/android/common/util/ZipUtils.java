/*
 * Gzip compression and decompression of whole byte arrays in memory, plus read, which drains a
 * stream into a byte array and is used both by ungz and by HTTPTransporter.
 */
package com.zalrelor.uac.android.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {

    public static byte[] gz(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        // close writes the gzip trailer, so the bytes must be taken only after it; taken earlier,
        // they would be incomplete.
        gz.close();
        return out.toByteArray();
    }

    public static byte[] ungz(byte[] data) throws IOException {
        return read(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks and writes only the n bytes each read returns, since a read
        // may fill the buffer only in part.
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closes the stream even when a read throws, so the stream belongs to this method once
            // passed in. For ungz, closing the GZIPInputStream also closes the stream beneath it.
            in.close();
        }
        return out.toByteArray();
    }
}

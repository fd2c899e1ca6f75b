/*
 * Reads a raw resource into memory and decodes it as UTF-8 text.
 */
package com.belronor.android.framework.utils;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IOUtils {

    /**
     * Reads a raw resource whole, as UTF-8 text.
     */
    public static String readRawResourceAsString(Resources res, int rawResId) throws IOException {
        InputStream in = res.openRawResource(rawResId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop. Only the n bytes
            // actually read are copied.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after every byte is collected, keeps multi-byte characters that span
            // two buffers intact.
            return out.toString("UTF-8");
        } finally {
            // Runs whether reading succeeds or throws.
            in.close();
        }
    }
}

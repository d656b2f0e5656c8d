package org.fhissen.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StreamCopy {

    /**
     * Copies to the end of in; closes neither stream.
     */
    public void copy(final InputStream in, final OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /**
     * Reads the whole stream and closes it.
     *
     * @return the bytes, or null for a null stream
     */
    public static byte[] readBytes(final InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (in) {
            return in.readAllBytes();
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     *
     * @return the text, or null for a null stream
     */
    public static String read(final InputStream in) throws IOException {
        final byte[] b = readBytes(in);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}

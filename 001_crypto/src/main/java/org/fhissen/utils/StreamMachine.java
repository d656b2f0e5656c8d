package org.fhissen.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes primitive values and byte arrays on a stream, exactly as many bytes as each call asks for.
 */
public class StreamMachine {

    private final DataInputStream in;

    public StreamMachine(final InputStream in) {
        this.in = new DataInputStream(in);
    }

    /**
     * Reads one value of like's type (an int as 4 bytes big-endian, a byte as 1).
     *
     * @throws java.io.EOFException if the stream ends before
     */
    public <T> T readO(final T like) throws IOException {
        final byte[] b = new byte[ByteUtils.objToBytes(like).length];
        read(b);
        return ByteUtils.bytesToObject(b, like);
    }

    /**
     * Fills b completely.
     *
     * @throws java.io.EOFException if the stream ends before
     */
    public void read(final byte[] b) throws IOException {
        in.readFully(b);
    }

    /**
     * Writes each value in turn: a byte[] as its bytes, a primitive wrapper as its big-endian bytes.
     */
    public static void write(final OutputStream out, final Object... values) throws IOException {
        for (final Object o : values) {
            out.write(o instanceof byte[] ? (byte[]) o : ByteUtils.objToBytes(o));
        }
    }
}

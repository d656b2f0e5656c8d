package org.fhissen.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between primitive values and their big-endian bytes.
 */
public class ByteUtils {

    /**
     * @param o a primitive wrapper (Byte, Short, Integer, Long, Float, Double, Boolean, Character)
     * @throws IllegalArgumentException for anything else, arrays included
     */
    public static byte[] objToBytes(final Object o) {
        if (o instanceof Byte) {
            return new byte[] { (Byte) o };
        }
        if (o instanceof Boolean) {
            return new byte[] { (byte) ((Boolean) o ? 1 : 0) };
        }
        final ByteBuffer b;
        if (o instanceof Short) {
            b = ByteBuffer.allocate(2).putShort((Short) o);
        } else if (o instanceof Character) {
            b = ByteBuffer.allocate(2).putChar((Character) o);
        } else if (o instanceof Integer) {
            b = ByteBuffer.allocate(4).putInt((Integer) o);
        } else if (o instanceof Float) {
            b = ByteBuffer.allocate(4).putFloat((Float) o);
        } else if (o instanceof Long) {
            b = ByteBuffer.allocate(8).putLong((Long) o);
        } else if (o instanceof Double) {
            b = ByteBuffer.allocate(8).putDouble((Double) o);
        } else {
            throw new IllegalArgumentException("Not a primitive data type: " + o);
        }
        return b.array();
    }

    /**
     * Reverse of {@link #objToBytes(Object)}: reads the bytes as a value of like's type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T bytesToObject(final byte[] bytes, final T like) {
        if (bytes.length != objToBytes(like).length) {
            throw new IllegalArgumentException("Wrong data length: " + bytes.length);
        }
        final ByteBuffer b = ByteBuffer.wrap(bytes);
        final Object o;
        if (like instanceof Byte) {
            o = b.get();
        } else if (like instanceof Boolean) {
            o = b.get() != 0;
        } else if (like instanceof Short) {
            o = b.getShort();
        } else if (like instanceof Character) {
            o = b.getChar();
        } else if (like instanceof Integer) {
            o = b.getInt();
        } else if (like instanceof Float) {
            o = b.getFloat();
        } else if (like instanceof Long) {
            o = b.getLong();
        } else {
            o = b.getDouble();
        }
        return (T) o;
    }

    /**
     * @return the first n bytes of b, or all of b when it is shorter
     */
    public static byte[] cut(final byte[] b, final int n) {
        final byte[] r = new byte[Math.min(n, b.length)];
        System.arraycopy(b, 0, r, 0, r.length);
        return r;
    }

    /**
     * @return the chars as UTF-8 bytes; null stays null
     */
    public static byte[] charsToBytes(final char[] chars) {
        if (chars == null) {
            return null;
        }
        final ByteBuffer b = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        final byte[] r = new byte[b.remaining()];
        b.get(r);
        return r;
    }
}

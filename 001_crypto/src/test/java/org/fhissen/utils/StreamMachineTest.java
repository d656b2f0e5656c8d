/*
 * Checks the bytes StreamMachine writes and that its reads take exactly the bytes requested, no
 * more.
 */
package org.fhissen.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.Test;

public class StreamMachineTest {

    @Test
    public void writesAndReadsWithoutReadingAhead() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamMachine.write(out, 258, (byte) 7, new byte[] { 9, 8 });
        // 258 is 0x00000102 as four big-endian bytes, then the byte 7, then the array unchanged.
        assertArrayEquals(new byte[] { 0, 0, 1, 2, 7, 9, 8 }, out.toByteArray());

        // This extra byte must still be in the stream after the three reads, showing nothing was
        // read ahead.
        out.write(42);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        StreamMachine sm = new StreamMachine(in);
        assertEquals(Integer.valueOf(258), sm.readO(0));
        assertEquals(Byte.valueOf((byte) 7), sm.readO((byte) 0));
        byte[] b = new byte[2];
        sm.read(b);
        assertArrayEquals(new byte[] { 9, 8 }, b);
        assertEquals(42, in.read());
    }

    @Test
    public void shortStreamThrowsEOF() {
        StreamMachine sm = new StreamMachine(new ByteArrayInputStream(new byte[3]));
        // Only 3 of the 4 bytes of an int are there, so readFully throws EOFException.
        assertThrows(EOFException.class, () -> sm.readO(0));
    }
}

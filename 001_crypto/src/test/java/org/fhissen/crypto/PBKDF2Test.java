/*
 * Checks PBKDF2 against RFC 6070 HMAC-SHA1 vectors, against the JDK's PBKDF2WithHmacSHA512 at the
 * library's default salt length, key length and iteration count, and for a null password.
 */
package org.fhissen.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.peltetix.crypto.CryptoMain;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class PBKDF2Test {

    /**
     * Hex output makes a failed comparison readable.
     */
    private static String derive(String hmac, int bits, String password, byte[] salt, int iterations) throws Exception {
        return Hex.toHexString(new PBKDF2(Mac.getInstance(hmac))
                .generateDerivedParameters(bits, password.getBytes(StandardCharsets.UTF_8), salt, iterations));
    }

    @Test
    public void matchesRfc6070() throws Exception {
        byte[] salt = "salt".getBytes(StandardCharsets.UTF_8);
        // Iteration counts 1, 2 and 4096 run the inner XOR loop zero, one and 4095 times.
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", derive("HmacSHA1", 160, "password", salt, 1));
        assertEquals("ea600e44311f192490414fa62d3027f05da0c066", derive("HmacSHA1", 160, "password", salt, 2));
        assertEquals("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633", derive("HmacSHA1", 160, "password", salt, 4096));
        // two blocks, the second one cut
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", derive("HmacSHA1", 200,
                "passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(StandardCharsets.UTF_8), 4096));
    }

    @Test
    public void matchesJdkAtLibraryDefaults() throws Exception {
        // The salt is random each run, so the test passes only if both implementations agree for
        // any salt.
        byte[] salt = CryptoUtils.randIv(CryptoMain.getDefaultSaltLengthBytes());
        int bits = CryptoMain.getDefaultKeyLengthBits();
        int iterations = CryptoMain.getDefaultKeyIterationCount();
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
                .generateSecret(new PBEKeySpec("Demo Password!".toCharArray(), salt, iterations, bits)).getEncoded();
        // The expected value always uses HmacSHA512, so this holds only while the library default
        // HMAC is HmacSHA512.
        assertEquals(Hex.toHexString(expected), derive(CryptoMain.getDefaultHMACAlgorithm(), bits, "Demo Password!", salt, iterations));
    }

    @Test
    public void refusesNullPassword() throws Exception {
        PBKDF2 pbkdf2 = new PBKDF2(Mac.getInstance("HmacSHA512"));
        // The null check throws before the Mac is ever initialised.
        assertThrows(IllegalArgumentException.class, () -> pbkdf2.generateDerivedParameters(256, null, new byte[16], 1));
    }
}

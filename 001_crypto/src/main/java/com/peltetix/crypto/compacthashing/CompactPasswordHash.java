package com.peltetix.crypto.compacthashing;

import com.peltetix.crypto.CryptoMain;
import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.internal.InitCryptoSafely;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Mac;

import org.apache.commons.codec.binary.Base64;

import org.bouncycastle.util.encoders.Hex;
import org.fhissen.crypto.CryptoUtils;
import org.fhissen.crypto.PBKDF2;
import org.fhissen.utils.ByteUtils;
import org.fhissen.utils.StreamMachine;

/**
 * CompactPasswordHash class. With this, you can securely and easily hash, salt and hmac passwords, with PBKDF2. It pulls a key from a password (or any secret(!)) and can save the hash hex- and base64 encoded to a string,
 * together with <br>
 * 1. The hash itself <br>
 * 2. The used salt <br>
 * 3. The length of the hash in bytes <br>
 * 4. The used hash iteration count <br>
 * <br>
 * 4 bite-size blocks so to say. That's the compact hashing part. <br>
 * 5. It also features a Byte + Base64 (+ Hex) en-/decoding, used for export in those formats (f.i. DB storage)
 *
 * @see org.fhissen.crypto.PBKDF2
 *
 */
public class CompactPasswordHash
{

    private byte[] hash = null;
    private byte[] salt = null;
    private int hashlength = 0;
    private int iterationcount = 0;
    private String hmac = null;

    static
    {
        InitCryptoSafely.INIT();
    }

    private CompactPasswordHash()
    {
    }

    /**
     * Get hash from the password
     */
    public byte[] getHashInBytes()
    {
        if (checkInValid())
        {
            return null;
        }
        byte[] b = new byte[ hash.length ];
        System.arraycopy(hash, 0, b, 0, hash.length);
        return b;

    }

    /**
     * Get salt from the password
     */
    public byte[] getSaltInBytes()
    {
        if (checkInValid())
        {
            return null;
        }
        byte[] b = new byte[ salt.length ];
        System.arraycopy(salt, 0, b, 0, salt.length);
        return b;
    }

    /**
     * Get the iteration count used on this hash
     */
    public int getIterationCount()
    {
        return iterationcount;
    }

    /**
     * Get the HMAC algorithm used on this hash (String)
     */
    public String getHMACAlgorithm()
    {
        return hmac;
    }

    /**
     * Write to bytes [ HMASLW... ] <br>
     * H = HMAC Algo String Length <br>
     * M = HMAC Algo String Data <br>
     * A = Salt Length <br>
     * S = Salt Data <br>
     * L = Hash Length <br>
     * W = Hash Data <br>
     * H = Iteration Count
     */
    public byte[] writeToBytes()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // write HMAC option
            int length = 0;
            byte[] buffer = null;
            if (hmac.equals("HmacSHA512"))
            {
                StreamMachine.write(baos, length);
            }
            else
            {
                buffer = hmac.getBytes("UTF-8");
                length = buffer.length;
                StreamMachine.write(baos, length, buffer);
            }

            // write rest
            StreamMachine.write(baos, salt.length, salt, hashlength, hash, iterationcount);

            return baos.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Write to base64 as well
     */
    public String writeToBase64()
    {
        if (checkInValid())
        {
            return null;
        }
        return Base64.encodeBase64URLSafeString(writeToBytes());
    }

    /**
     * Write to Hex String
     */
    public String writeToHex()
    {
        if (checkInValid())
        {
            return null;
        }
        return Hex.toHexString(writeToBytes());
    }

    public void readFromBytes(final byte[] bytes)
    {
        StreamMachine sm = new StreamMachine(new ByteArrayInputStream(bytes));

        byte[] buffer = null;
        int length = 0;
        try
        {
            // read stream
            length = sm.readO(length);
            if (length > 0)
            {
                buffer = new byte[ checkLength(length, bytes.length) ];
                sm.read(buffer);
                hmac = new String(buffer, "UTF-8");
            }
            else
            {
                hmac = "HmacSHA512";
            }

            // read stream
            length = sm.readO(length);
            salt = new byte[ checkLength(length, bytes.length) ];
            sm.read(salt);
            hashlength = sm.readO(hashlength);
            hash = new byte[ checkLength(hashlength, bytes.length) ];
            sm.read(hash);
            iterationcount = sm.readO(iterationcount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            hash = null;
            salt = null;
        }
    }

    private static int checkLength(final int length, final int available)
    {
        if (length < 0 || length > available)
        {
            throw new IllegalArgumentException("Invalid length in stored hash: " + length);
        }
        return length;
    }

    public void readFromBase64(final String base64)
    {
        readFromBytes(Base64.decodeBase64(base64));
    }

    public void readFromHex(final String hex)
    {
        readFromBytes(Hex.decode(hex));
    }

    /**
     * Verify a password against this password hash instance
     *
     * @param password the password or secret to check
     */
    public boolean verifyPassword(final Secret password)
    {
        if (checkInValid())
        {
            return false;
        }
        try
        {
            final PBKDF2 pbkdf2 = new PBKDF2(Mac.getInstance(hmac));
            final byte[] derived = pbkdf2.generateDerivedParameters(hashlength * 8, ByteUtils.charsToBytes(password.getSecret()), salt, iterationcount);
            return Arrays.equals(derived, hash);
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
        return false;
    }

    private final boolean checkInValid()
    {
        if (hash == null || salt == null)
        {
            System.err.println("Password Hash is null (uninitialized)!");
            return true;
        }
        return false;
    }

    /**
     * Generate hash (with all default values) from a password or secret. Be sure to call {@code verifyPassword(...);} always on the returned object immediately at first and use the outcome.
     *
     * @param passwordOrSecret the password or secret to hash
     */
    public static final CompactPasswordHash generateHash(final Secret passwordOrSecret)
    {
        return generateHash(passwordOrSecret, null);
    }

    /**
     * Generate hash from a password or secret. Use {@code createParameters(...)} to get the parameters; unset values are replaced by defaults. <br>
     * Be sure to call {@code verifyPassword(...);} always on the returned object immediately at first and use the outcome.
     *
     * @param passwordOrSecret the password or secret to hash
     *
     * @param parameters generation parameters, may be null
     */
    public static final CompactPasswordHash generateHash(final Secret passwordOrSecret, GenerationParametersCPH parameters)
    {
        final CompactPasswordHash hash = new CompactPasswordHash();

        if (parameters == null)
        {
            parameters = new GenerationParametersCPH();
        }
        if (parameters.saltLengthInBytes <= 0)
        {
            parameters.saltLengthInBytes = CryptoMain.getDefaultSaltLengthBytes();
        }
        if (parameters.iterationCount <= 0)
        {
            parameters.iterationCount = CryptoMain.getDefaultHashIterationCount();
        }
        if (parameters.hashLengthInBytes <= 0)
        {
            parameters.hashLengthInBytes = CryptoMain.getDefaultHashLengthBytes();
        }
        if (parameters.hmacAlgorithm == null)
        {
            parameters.hmacAlgorithm = CryptoMain.getDefaultHMACAlgorithm();
        }

        // prepare
        hash.salt = CryptoUtils.randIv(parameters.saltLengthInBytes);
        hash.hashlength = parameters.hashLengthInBytes;
        hash.iterationcount = parameters.iterationCount;
        hash.hmac = parameters.hmacAlgorithm;

        // kdf
        Mac hmac = null;
        try
        {
            hmac = Mac.getInstance(hash.hmac);
        }
        catch (Exception e)
        {
            System.err.println("Key could not be generated!");
            e.printStackTrace();
            return null;
        }
        hash.hash = new PBKDF2(hmac).generateDerivedParameters(hash.hashlength * 8, ByteUtils.charsToBytes(passwordOrSecret.getSecret()), hash.salt, hash.iterationcount);

        return hash;
    }

    /**
     * Get a new, empty instance, f.i. to read a stored hash into
     */
    public static final CompactPasswordHash newInstance()
    {
        return new CompactPasswordHash();
    }

    /**
     * Get a new GenerationParameters instance
     */
    public static final GenerationParametersCPH createParameters()
    {
        return new GenerationParametersCPH();
    }

    /**
     * Get a new GenerationParameters instance
     */
    public static final GenerationParametersCPH createParameters(final String hmacAlgorithm, final int hashLengthInBytes, final int saltLengthInBytes, final int iterationCount)
    {
        final GenerationParametersCPH params = new GenerationParametersCPH();
        params.hmacAlgorithm = hmacAlgorithm;
        params.iterationCount = iterationCount;
        params.hashLengthInBytes = hashLengthInBytes;
        params.saltLengthInBytes = saltLengthInBytes;
        return params;
    }

    public static class GenerationParametersCPH
    {

        public String hmacAlgorithm;
        public int hashLengthInBytes;
        public int saltLengthInBytes;
        public int iterationCount;

        private GenerationParametersCPH()
        {
        }
    }
}

package com.peltetix.crypto.internal;

import com.peltetix.crypto.CryptoMain;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.fhissen.crypto.CryptoUtils;
import org.fhissen.crypto.FSecretKeySpec;

/**
 * This implementation creates new Cipher instances for each operation.
 *
 */
public class CipherMain2 {

    private FSecretKeySpec key;
    private String cipher;
    private Cipher main;

    public static class CipherResult {
        public byte[] result;
        public byte[] iv;
    }

    /**
     * @param cipher cipher algorithm name
     * @param key secret key
     * @throws IllegalArgumentException if the cipher name is empty or unsupported, or the key is missing or unusable
     */
    public CipherMain2(final String cipher, final FSecretKeySpec key) throws IllegalArgumentException {
        if (cipher == null || cipher.length() == 0 || key == null) {
            throw new IllegalArgumentException("Key options not valid");
        }

        this.key = key;
        this.cipher = cipher;

        try {
            main = generateECBCiphers(false);
        } catch (Exception e) {
            throw new IllegalArgumentException("Key options not valid", e);
        }
    }

    //
    // public operations
    //
    public OutputStream createOS_CBC_Pad(final OutputStream os, final byte[] iv) {

        try {
            final Cipher ciphs = generateCBCPadCiphers(false, iv);

            CipherOutputStream cos = new CipherOutputStream(os, ciphs);

            return cos;
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public InputStream createIS_CBC_Pad(final InputStream is, final byte[] iv) {

        try {
            final Cipher ciphs = generateCBCPadCiphers(true, iv);

            CipherInputStream cis = new CipherInputStream(is, ciphs);

            return cis;
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doEnc_ECB(final byte[] in) {
        try {
            final Cipher ciphs = generateECBCiphers(false);
            return ciphs.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doDec_ECB(final byte[] in) {
        try {
            final Cipher ciphs = generateECBCiphers(true);
            return ciphs.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doEnc_ECBPad(final byte[] in) {
        try {
            final Cipher ciphs = generateECBPadCiphers(false);
            return ciphs.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doDec_ECBPad(final byte[] in) {
        try {
            final Cipher ciphs = generateECBPadCiphers(true);
            return ciphs.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doEnc_CBC(final byte[] in, final byte[] iv) {
        try {
            final Cipher ciphs = generateCBCPadCiphers(false, iv);
            return ciphs.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doDec_CBC(final byte[] in, final byte[] iv) {
        try {
            final Cipher ciphs = generateCBCPadCiphers(true, iv);
            return ciphs.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public CipherResult doEnc_CBC(final byte[] in) {
        try {
            final CipherResult cr = new CipherResult();
            final Cipher ciphs = generateCBCPadCiphers(false, null);
            cr.result = ciphs.doFinal(in);
            cr.iv = ciphs.getIV();
            return cr;
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public int getBlocksize() {
        if (main == null) {
            return 0;
        }
        try {
            return main.getBlockSize();
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return -1;
    }

    public Cipher getJCEEncryptCipher() {
        try {
            return generateCBCPadCiphers(false, null);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public Cipher getJCEDecryptCipher(final byte[] iv) {
        try {
            return generateCBCPadCiphers(true, iv);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    //
    // private
    //
    private Cipher generateECBCiphers(boolean decrypt) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException
    {
        Cipher ciphs = null;

        ciphs = Cipher.getInstance(cipher + "/ECB/NoPadding");
        if (decrypt)
        {
            ciphs.init(Cipher.DECRYPT_MODE, key);
        }
        else
        {
            ciphs.init(Cipher.ENCRYPT_MODE, key);
        }

        return ciphs;
    }

    private Cipher generateECBPadCiphers(boolean decrypt) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException
    {
        Cipher ciphs = null;

        ciphs = Cipher.getInstance(cipher + "/ECB/PKCS5Padding");
        if (decrypt)
        {
            ciphs.init(Cipher.DECRYPT_MODE, key);
        }
        else
        {
            ciphs.init(Cipher.ENCRYPT_MODE, key);
        }

        return ciphs;
    }

    private Cipher generateCBCPadCiphers(boolean decrypt, byte[] iv) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        Cipher ciphs = null;

        ciphs = Cipher.getInstance(cipher + "/CBC/PKCS5Padding");
        if (iv == null)
        {
            if (decrypt)
            {
                throw new InvalidAlgorithmParameterException("No IV specified for decryption");
            }
            iv = CryptoUtils.randIv(ciphs.getBlockSize());
        }
        if (decrypt)
        {
            ciphs.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        }
        else
        {
            ciphs.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        }

        return ciphs;
    }

    public static final CipherMain2 instance(final String cipher, final byte[] key)
    {
        try
        {
            return new CipherMain2(cipher, new FSecretKeySpec(key, cipher));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}

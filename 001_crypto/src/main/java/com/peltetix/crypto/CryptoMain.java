/*
 * Holds library version constants and process-wide default crypto parameters that other classes
 * read, for example when no algorithm is passed to a CompactEncryption constructor. Loading the
 * class runs the static block, which calls InitCryptoSafely.INIT(), clears DEBUGMODE and copies
 * the fixed INTERNAL_ constants into the mutable DEFAULT_ fields. Getters read those fields and
 * setters overwrite them for every later reader in the JVM. setDefaults() restores the built-in
 * values, and main only prints a banner, the version and the license text.
 */
package com.peltetix.crypto;

import com.peltetix.crypto.internal.InitCryptoSafely;

public class CryptoMain
{
	public static final String VERSION_PRINTABLE = "1.31";
	public static final int VERSION_CODE = 4;
	public static final String NAME_PRINTABLE = "CrococryptLib";
	public static boolean DEBUGMODE;

	static {
		InitCryptoSafely.INIT();
		DEBUGMODE = false;
		// Without this call the DEFAULT_ fields would stay at 0 and null, and every getter would
		// return those until setDefaults() was called explicitly.
		setDefaults();
	}

	public static void main(String[] args) throws Exception {
		char[] chars = {'C', 'r', 'o', 'c', 'o', 'c', 'r', 'y', 'p', 't', 'L', 'i', 'b', ',', ' ', 'C', 'o', 'p', 'y', 'r', 'i', 'g', 'h', 't', ' ', '(', 'c', ')', ' ', 'b', 'y', ' ', 'E', 'x', 'a', 'm', 'p', 'l', 'e', 'V', 'e', 'n', 'd', 'o', 'r', ',', ' ', 'w', 'w', 'w', '.', 'v', 'e', 'n', 'd', 'o', 'r', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'};
		System.out.println();
		System.out.println(new String(chars));
		System.out.println("Version "+ VERSION_PRINTABLE);
		System.out.println();
		InitCryptoSafely.printLicense();
	}

	//
	// DEFAULTS
	// Some initial settings
	//

	private static final int INTERNAL_DEFAULT_KEYITERATIONCOUNT = 100000;
	private static final int INTERNAL_DEFAULT_HASHITERATIONCOUNT = 1000;
	private static final int INTERNAL_DEFAULT_KEYLENGTH_BITS = 256;
	/**
	 * Derived values: 256 / 8 = 32 key bytes, 2 × 32 = 64 salt bytes, and 512 / 8 = 64 hash bytes.
	 */
	private static final int INTERNAL_DEFAULT_KEYLENGTH_BYTES = INTERNAL_DEFAULT_KEYLENGTH_BITS / 8;
	private static final int INTERNAL_DEFAULT_SALTLENGTH_BYTES =  2 * INTERNAL_DEFAULT_KEYLENGTH_BYTES;
	private static final int INTERNAL_DEFAULT_HASHLENGTH_BITS = 512;
	private static final int INTERNAL_DEFAULT_HASHLENGTH_BYTES = INTERNAL_DEFAULT_HASHLENGTH_BITS / 8;
	private static final String INTERNAL_DEFAULT_ENCRYPTIONALGORITHM = "AES";
	private static final String INTERNAL_DEFAULT_HMACALGORITHM = "HmacSHA512";

	/**
	 * The getters return these mutable copies, and because they are static, one setter call
	 * changes the defaults for all code loaded by the same class loader.
	 */
	private static int DEFAULT_KEYITERATIONCOUNT;
	private static int DEFAULT_HASHITERATIONCOUNT;
	private static int DEFAULT_KEYLENGTH_BITS;
	private static int DEFAULT_KEYLENGTH_BYTES;
	private static int DEFAULT_SALTLENGTH_BYTES;
	private static int DEFAULT_HASHLENGTH_BYTES;
	private static String DEFAULT_ENCRYPTIONALGORITHM;
	private static String DEFAULT_HMACALGORITHM;

	/**
	 * Also undoes a salt length that was set on its own.
	 */
	public static final void setDefaults() {
		DEFAULT_KEYITERATIONCOUNT = INTERNAL_DEFAULT_KEYITERATIONCOUNT;
		DEFAULT_HASHITERATIONCOUNT = INTERNAL_DEFAULT_HASHITERATIONCOUNT;
		DEFAULT_KEYLENGTH_BITS = INTERNAL_DEFAULT_KEYLENGTH_BITS;
		DEFAULT_KEYLENGTH_BYTES = INTERNAL_DEFAULT_KEYLENGTH_BYTES;
		DEFAULT_SALTLENGTH_BYTES = INTERNAL_DEFAULT_SALTLENGTH_BYTES;
		DEFAULT_HASHLENGTH_BYTES = INTERNAL_DEFAULT_HASHLENGTH_BYTES;
		DEFAULT_ENCRYPTIONALGORITHM = INTERNAL_DEFAULT_ENCRYPTIONALGORITHM;
		DEFAULT_HMACALGORITHM = INTERNAL_DEFAULT_HMACALGORITHM;
	}

	public static final int getDefaultKeyIterationCount()
	{ return DEFAULT_KEYITERATIONCOUNT; }
	public static final int getDefaultHashIterationCount()
	{ return DEFAULT_HASHITERATIONCOUNT; }
	public static final int getDefaultKeyLengthBits()
	{ return DEFAULT_KEYLENGTH_BITS; }
	public static final int getDefaultKeyLengthBytes()
	{ return DEFAULT_KEYLENGTH_BYTES; }
	public static final int getDefaultSaltLengthBytes()
	{ return DEFAULT_SALTLENGTH_BYTES; }
	public static final int getDefaultHashLengthBytes()
	{ return DEFAULT_HASHLENGTH_BYTES; }
	public static final String getDefaultEncryptionAlgorithm()
	{ return DEFAULT_ENCRYPTIONALGORITHM; }
	public static final String getDefaultHMACAlgorithm()
	{ return DEFAULT_HMACALGORITHM; }

	public static final void setDefaultKeyIterationCount(int iterationCount)
	{ DEFAULT_KEYITERATIONCOUNT = iterationCount; }
	public static final void setDefaultHashIterationCount(int iterationCount)
	{ DEFAULT_HASHITERATIONCOUNT = iterationCount; }
	// Setting the key length also sets the salt length to twice the key length.
	public static final void setDefaultKeyLengthBits(int keyLengthInBits)
	{ DEFAULT_KEYLENGTH_BITS = keyLengthInBits; DEFAULT_KEYLENGTH_BYTES = DEFAULT_KEYLENGTH_BITS / 8; DEFAULT_SALTLENGTH_BYTES = 2 * DEFAULT_KEYLENGTH_BYTES; }
	/**
	 * The bits setter truncates: 100 bits gives 12 bytes and a 24-byte salt, while bits stays 100.
	 * This setter keeps bits an exact multiple of 8, so 48 bytes gives 384 bits and a 96-byte
	 * salt. Either key setter replaces a custom salt length, so set the salt last.
	 */
	public static final void setDefaultKeyLengthBytes(int keyLengthInBytes)
	{ DEFAULT_KEYLENGTH_BYTES = keyLengthInBytes; DEFAULT_KEYLENGTH_BITS = DEFAULT_KEYLENGTH_BYTES * 8; DEFAULT_SALTLENGTH_BYTES = 2 * DEFAULT_KEYLENGTH_BYTES; }
	/**
	 * Changes only the salt, and the next key length setter call replaces it with twice the key
	 * bytes.
	 */
	public static final void setDefaultSaltLengthBytes(int saltLengthInBytes)
	{ DEFAULT_SALTLENGTH_BYTES =  saltLengthInBytes; }
	/**
	 * Hash length is kept in bytes only, so no bits field is updated.
	 */
	public static final void setDefaultHashLengthBytes(int hashLengthInBytes)
	{ DEFAULT_HASHLENGTH_BYTES = hashLengthInBytes; }
	public static final void setDefaultEncryptionAlgorithm(String algorithm)
	{ DEFAULT_ENCRYPTIONALGORITHM = algorithm; }
	public static final void setDefaultHMACAlgorithm(String algorithm)
	{ DEFAULT_HMACALGORITHM = algorithm; }

}

/*
 * Derives a symmetric key from a password or secret with PBKDF2 over a chosen HMAC. It serializes
 * only what is needed to derive that key again: HMAC name, salt, key length and iteration count,
 * plus an optional password checksum. generateKey makes a fresh salt and derives the key at once;
 * newInstance stores the secret so that a later readFrom* call can parse stored parameters and
 * derive the same key again. The checksum is ByteUtils.cut(salt, 16) encrypted with the derived
 * key itself, so reading it back with the right password decrypts to the same bytes and sets
 * isPasswordValid. Every write method except writeToBytes checks first that a key has been derived
 * and then relies on writeToBytes.
 */
package com.peltetix.crypto.compactencryption;

import com.peltetix.crypto.CryptoMain;
import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.data.BinaryData;
import com.peltetix.crypto.internal.InitCryptoSafely;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import org.bouncycastle.util.encoders.Hex;
import org.fhissen.crypto.CryptoUtils;
import org.fhissen.crypto.FSecretKeySpec;
import org.fhissen.crypto.PBKDF2;
import org.fhissen.utils.ByteUtils;
import org.fhissen.utils.StreamCopy;
import org.fhissen.utils.StreamMachine;

public class CompactPasswordKey implements ISecretKey {

	static {
		InitCryptoSafely.INIT();
	}

	/**
	 * Derived key bytes; null until generateKey or a successful readFromBytes, and that null is
	 * what checkInValid tests.
	 */
	private byte[] key;
	private byte[] salt;
	/**
	 * Length of the derived key in bytes; it is multiplied by 8 because PBKDF2 is asked for bits.
	 */
	private int keylength;
	private int iterationcount;
	private String hmac;
	private String checksumalgo;
	/**
	 * Set only by newInstance; readFromBytes needs it to derive the key again, while generateKey
	 * uses the secret without storing it.
	 */
	private Secret passwordOrSecret;

	/**
	 * checksumExists means a checksum was requested or found in the input; checksumValid means it
	 * matched, so exists-but-invalid after a read means the supplied password did not reproduce
	 * the stored checksum.
	 */
	private boolean checksumExists = false;
	private boolean checksumValid = false;

	private CompactPasswordKey() {
	}

	/**
	 * Returns the internal array itself, so wipe() also clears what callers hold;
	 * getKeyCloneInBytes gives an independent copy.
	 */
	@Override
	public byte[] getKeyInBytes() {
		return key;
	}

	public byte[] getKeyCloneInBytes() {
		if (checkInValid()) {
			return null;
		}
		byte[] b = new byte[key.length];
		System.arraycopy(key, 0, b, 0, key.length);
		return b;
	}

	public byte[] getSaltInBytes() {
		byte[] b = new byte[salt.length];
		System.arraycopy(salt, 0, b, 0, salt.length);
		return b;
	}

	public int getIterationCount() {
		return iterationcount;
	}

	public String getHMACAlgorithm() {
		return hmac;
	}

	public boolean hasChecksum() {
		return checksumExists;
	}

	public boolean isPasswordValid() {
		return checksumValid;
	}

	/**
	 * Layout is an int HMAC-name length (0 means HmacSHA512) and the name bytes, an int salt
	 * length and the salt, an int key length, an int iteration count, then the checksum ciphertext
	 * with no length prefix; readFromBytes takes the checksum to be whatever bytes remain.
	 */
	public byte[] writeToBytes() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int length = 0;
			byte[] buffer = null;

			// a zero length marks the implicit HmacSHA512 algorithm
			if (hmac.equals("HmacSHA512")) {
				StreamMachine.write(baos, length);
			} else {
				buffer = hmac.getBytes("UTF-8");
				length = buffer.length;
				StreamMachine.write(baos, length, buffer);
			}

			StreamMachine.write(baos, salt.length, salt, keylength,
					iterationcount);

			// A checksum is written only when it exists and matched, so a key read back with a
			// wrong password is serialized without one; an encryption failure here only prints and
			// drops the checksum while the header is still returned.
			if (checksumExists && checksumValid) {
				try {
					CompactEncryption ce = new CompactEncryption(this,
							checksumalgo);
					// Encrypted under this very key, so only the same password can later decrypt
					// it back to ByteUtils.cut(salt, 16).
					StreamMachine.write(baos, ce.encryptToBytes(new BinaryData(
							ByteUtils.cut(salt, 16))));
				} catch (Exception e) {
					System.err.println(e.toString());
				}
			}

			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String writeToBase64() {
		if (checkInValid())
			return null;
		return Base64.encodeBase64URLSafeString(writeToBytes());
	}

	public String writeToHex() {
		if (checkInValid())
			return null;
		return Hex.toHexString(writeToBytes());
	}

	public String writeToJsonString() {
		if (checkInValid())
			return null;
		return writeToJsonObject().toString();
	}

	public JSONObject writeToJsonObject() {
		if (checkInValid())
			return null;
		try {
			JSONObject json = new JSONObject();
			json.put(KEYWORDS.CROCOCRYPTLIB_COMPACTPASSWORDKEY.name(),
					writeToBase64());
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The length prefix lets readFromStream know how much to consume; writeToFile writes without a
	 * prefix, and readFromFile reads the whole file instead.
	 */
	public void writeToStream(OutputStream out) {
		if (checkInValid())
			return;
		try {
			byte[] buf = writeToBytes();
			StreamMachine.write(out, buf.length, buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeToFile(String file) {
		if (checkInValid())
			return;
		writeToFile(new File(file));
	}

	public void writeToFile(File file) {
		if (checkInValid())
			return;
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(writeToBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The instance must come from newInstance, because the key is derived again from
	 * passwordOrSecret. Parse errors are printed and swallowed, leaving key null (reported by
	 * checkInValid) or only the header fields filled; null input returns the instance unchanged.
	 */
	public CompactPasswordKey readFromBytes(byte[] bytes) {
		if (bytes == null)
			return this;

		StreamMachine sm = new StreamMachine(new ByteArrayInputStream(bytes));

		int length = 0;
		byte[] buffer = null;

		try {
			// lencount tracks unread bytes, counting each int as four bytes, so length fields can
			// be bounded and the checksum size is known at the end. Example: implicit HMAC and a
			// 16-byte salt take 4+4+16+4+4 = 32 bytes, so an 80-byte input leaves 48 checksum
			// bytes.
			int lencount = bytes.length;

			length = sm.readO(length);
			lencount -= 4;
			if (length > lencount) {
				throw new IllegalArgumentException(
						"Invalid HMAC algorithm length: " + length);
			}
			// A zero or negative length selects the implicit algorithm, matching what writeToBytes
			// writes for HmacSHA512.
			if (length > 0) {
				buffer = new byte[length];
				sm.read(buffer);
				lencount -= length;
				hmac = new String(buffer, "UTF-8");
			} else {
				hmac = "HmacSHA512";
			}

			length = sm.readO(length);
			lencount -= 4;
			if (length < 0 || length > lencount) {
				throw new IllegalArgumentException("Invalid salt length: "
						+ length);
			}
			salt = new byte[length];
			sm.read(salt);
			lencount -= length;

			keylength = sm.readO(keylength);
			lencount -= 4;

			iterationcount = sm.readO(iterationcount);
			lencount -= 4;

			// An unavailable algorithm name returns with key still null, so later write calls
			// report the instance as uninitialized.
			Mac mac = null;
			try {
				mac = Mac.getInstance(hmac);
			} catch (Exception e) {
				System.err.println("Key could not be generated!");
				e.printStackTrace();
				return this;
			}

			PBKDF2 pbkdf2 = new PBKDF2(mac);
			key = pbkdf2.generateDerivedParameters(keylength * 8,
					ByteUtils.charsToBytes(passwordOrSecret.getSecret()), salt,
					iterationcount);

			// remaining bytes hold the encrypted salt prefix used as password checksum
			if (lencount > 0) {
				// checksumExists is set before decrypting, so a decryption that throws or
				// mismatches still reports a checksum present but invalid; exceptions here are
				// swallowed and count as a mismatch.
				try {
					checksumExists = true;
					buffer = new byte[lencount];
					sm.read(buffer);
					CompactEncryption ce = new CompactEncryption(this);
					byte[] result = ce.decryptFromBytes(buffer).getData();
					if (result != null
							&& Arrays.equals(result,ByteUtils.cut(salt, 16))) {
						checksumValid = true;
					}
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Commons Codec's decoder accepts the URL-safe alphabet that writeToBase64 produces.
	 */
	public CompactPasswordKey readFromBase64(String base64) {
		readFromBytes(Base64.decodeBase64(base64));
		return this;
	}

	public CompactPasswordKey readFromHex(String hex) {
		readFromBytes(Hex.decode(hex));
		return this;
	}

	public CompactPasswordKey readFromJsonString(String json) {
		try {
			readFromJsonObject(new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Expects the Base64 string stored under KEYWORDS.CROCOCRYPTLIB_COMPACTPASSWORDKEY by
	 * writeToJsonObject; a missing entry or a non-string value is printed and leaves the instance
	 * unread.
	 */
	public CompactPasswordKey readFromJsonObject(JSONObject json) {
		try {
			Object o = json
					.get(KEYWORDS.CROCOCRYPTLIB_COMPACTPASSWORDKEY.name());
			readFromBytes(Base64.decodeBase64((String) o));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Reads the length prefix written by writeToStream, then exactly that many bytes, so any
	 * further data in the stream is left for the caller.
	 */
	public CompactPasswordKey readFromStream(InputStream in) {
		try {
			StreamMachine sm = new StreamMachine(in);
			byte[] buffer = null;

			int length = 0;
			length = sm.readO(length);
			buffer = new byte[length];
			sm.read(buffer);
			readFromBytes(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public CompactPasswordKey readFromFile(String file) {
		readFromFile(new File(file));
		return this;
	}

	public CompactPasswordKey readFromFile(File file) {
		try {
			readFromBytes(StreamCopy.readBytes(new FileInputStream(file)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public SecretKeySpec getJCESecretKeySpec() {
		return new FSecretKeySpec(key, "RAW");
	}

	@Override
	public void wipe() {
		CryptoUtils.kill(key);
	}

	/**
	 * A true result means no key has been derived yet and the instance cannot be written.
	 */
	private final boolean checkInValid() {
		if (key == null) {
			System.err.println("PwKey is null (uninitialized)!");
			return true;
		}
		return false;
	}

	// FACTORIES

	public static final CompactPasswordKey generateKey(
			Secret passwordOrSecret) {
		// When InitCryptoSafely.nock() returns true, each factory returns null.
		if (InitCryptoSafely.nock()) {
			return null;
		}
		return generateKey(passwordOrSecret, true, null);
	}

	public static final CompactPasswordKey generateKey(
			Secret passwordOrSecret, boolean passwordChecksum) {
		if (InitCryptoSafely.nock()) {
			return null;
		}
		return generateKey(passwordOrSecret, passwordChecksum, null);
	}

	public static final CompactPasswordKey generateKey(
			Secret passwordOrSecret, GenerationParametersCPK parameters) {
		if (InitCryptoSafely.nock()) {
			return null;
		}
		return generateKey(passwordOrSecret, true, parameters);
	}

	/**
	 * Non-positive numbers and null names in parameters are replaced by CryptoMain defaults,
	 * written into the caller's own parameters object. Key length is in bytes and multiplied by 8,
	 * e.g. 32 bytes asks PBKDF2 for 256 bits. Returns null if the HMAC algorithm is unavailable.
	 */
	public static final CompactPasswordKey generateKey(
			Secret passwordOrSecret, boolean passwordChecksum,
			GenerationParametersCPK parameters) {
		if (InitCryptoSafely.nock()) {
			return null;
		}

		CompactPasswordKey key = new CompactPasswordKey();

		if (parameters == null) {
			parameters = new GenerationParametersCPK();
		}
		if (parameters.saltLengthInBytes <= 0) {
			parameters.saltLengthInBytes = CryptoMain.getDefaultSaltLengthBytes();
		}
		if (parameters.iterationCount <= 0) {
			parameters.iterationCount = CryptoMain.getDefaultKeyIterationCount();
		}
		if (parameters.keyLengthInBytes <= 0) {
			parameters.keyLengthInBytes = CryptoMain.getDefaultKeyLengthBytes();
		}
		if (parameters.hmacAlgorithm == null) {
			parameters.hmacAlgorithm = CryptoMain.getDefaultHMACAlgorithm();
		}
		if (parameters.checksumEncryptionAlgorithm == null) {
			parameters.checksumEncryptionAlgorithm = CryptoMain
					.getDefaultEncryptionAlgorithm();
		}

		// A fresh random salt per call gives a different key for the same password each time; only
		// the serialized parameters let the same key be derived again.
		key.salt = CryptoUtils.randIv(parameters.saltLengthInBytes);
		key.keylength = parameters.keyLengthInBytes;
		key.iterationcount = parameters.iterationCount;
		key.hmac = parameters.hmacAlgorithm;

		Mac hmac = null;

		try {
			hmac = Mac.getInstance(key.hmac);
		} catch (Exception e) {
			System.err.println("Key could not be generated!");
			e.printStackTrace();
			return null;
		}

		PBKDF2 pbkdf2 = new PBKDF2(hmac);
		key.key = pbkdf2.generateDerivedParameters(key.keylength * 8,
				ByteUtils.charsToBytes(passwordOrSecret.getSecret()), key.salt,
				key.iterationcount);

		// With passwordChecksum false, writeToBytes appends no checksum, so readers of the output
		// see hasChecksum() false and cannot check the password.
		if (passwordChecksum) {
			key.checksumalgo = parameters.checksumEncryptionAlgorithm;
			key.checksumExists = true;
			key.checksumValid = true;
		}

		return key;
	}

	/**
	 * Holds only the secret; the key stays null until a readFrom* call parses stored parameters
	 * and derives it.
	 */
	public static final CompactPasswordKey newInstance(
			Secret passwordOrSecret) {
		if (InitCryptoSafely.nock()) {
			return null;
		}

		CompactPasswordKey key = new CompactPasswordKey();

		key.passwordOrSecret = passwordOrSecret;

		return key;
	}

	public static final GenerationParametersCPK createParameters() {
		return new GenerationParametersCPK();
	}

	/**
	 * Zero or negative numbers and null names passed here are replaced by defaults inside
	 * generateKey.
	 */
	public static final GenerationParametersCPK createParameters(
			String hmacAlgorithm, int keyLengthInBytes,
			int saltLengthInBytes, int iterationCount,
			String checksumEncryptionAlgorithm) {
		GenerationParametersCPK params = new GenerationParametersCPK();
		params.hmacAlgorithm = hmacAlgorithm;
		params.iterationCount = iterationCount;
		params.keyLengthInBytes = keyLengthInBytes;
		params.saltLengthInBytes = saltLengthInBytes;
		params.checksumEncryptionAlgorithm = checksumEncryptionAlgorithm;
		return params;
	}

	public static class GenerationParametersCPK {
		public String hmacAlgorithm;
		public int keyLengthInBytes;
		public int saltLengthInBytes;
		public int iterationCount;
		public String checksumEncryptionAlgorithm;

		private GenerationParametersCPK() {

		}
	}

}

/*
 * Holds raw symmetric key bytes that come from generateNewKey, the constructor or a readFrom*
 * method, and writes them as raw bytes, Base64, hex, JSON, a stream or a file. Unlike
 * CompactPasswordKey there is no header: the bytes written are exactly the key. The key field is
 * the only state, and while it is null each write method prints and returns null or nothing.
 */
package com.peltetix.crypto.compactencryption;

import com.peltetix.crypto.CryptoMain;
import com.peltetix.crypto.internal.InitCryptoSafely;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import org.bouncycastle.util.encoders.Hex;
import org.fhissen.crypto.CryptoUtils;
import org.fhissen.crypto.FSecretKeySpec;
import org.fhissen.crypto.KeygenUtils;
import org.fhissen.utils.StreamCopy;

public class EncryptionKey implements ISecretKey {

	static {
		InitCryptoSafely.INIT();
	}

	private byte[] key;

	/**
	 * The array is kept as given, not copied; if InitCryptoSafely.nock() returns true the key is
	 * dropped and the instance acts as uninitialized.
	 */
	public EncryptionKey(byte[] key) {
		this.key = key;
		if (InitCryptoSafely.nock()) {
			this.key = null;
		}
	}

	/**
	 * Leaves key null for a following readFrom* call.
	 */
	public EncryptionKey() {
	}

	/**
	 * Returns a copy via writeToBytes, so callers changing or wiping it leave this instance
	 * untouched; null when no key is held.
	 */
	@Override
	public byte[] getKeyInBytes() {
		return writeToBytes();
	}

	public byte[] getKeyCloneInBytes() {
		if (checkInValid()) {
			return null;
		}
		byte[] b = new byte[key.length];
		System.arraycopy(key, 0, b, 0, key.length);
		return b;
	}

	public byte[] writeToBytes() {
		if (checkInValid())
			return null;
		return getKeyCloneInBytes();
	}

	public String writeToBase64() {
		if (checkInValid())
			return null;
		return Base64.encodeBase64URLSafeString(key);
	}

	public String writeToHex() {
		if (checkInValid())
			return null;
		return Hex.toHexString(key);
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
			json.put(KEYWORDS.CROCOCRYPTLIB_ENCRYPTIONKEY.name(),
					writeToBase64());
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the bare key without a length prefix; readFromStream reads the stream to its end, so
	 * the stream must carry nothing else.
	 */
	public void writeToStream(OutputStream out) {
		if (checkInValid())
			return;
		try {
			out.write(key);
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
			fos.write(key);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The decoded bytes replace the key as they are, whatever their length.
	 */
	public EncryptionKey readFromBase64(String base64) {
		key = Base64.decodeBase64(base64);
		return this;
	}

	public EncryptionKey readFromHex(String hex) {
		key = Hex.decode(hex);
		return this;
	}

	public EncryptionKey readFromJsonString(String json) {
		try {
			readFromJsonObject(new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Reads the Base64 value written by writeToJsonObject; if the entry is missing, the exception
	 * is printed and the previous key is kept.
	 */
	public EncryptionKey readFromJsonObject(JSONObject json) {
		try {
			Object o = json.get(KEYWORDS.CROCOCRYPTLIB_ENCRYPTIONKEY.name());
			key = Base64.decodeBase64((String) o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public EncryptionKey readFromStream(InputStream in) {
		try {
			key = StreamCopy.readBytes(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public EncryptionKey readFromFile(String file) {
		readFromFile(new File(file));
		return this;
	}

	public EncryptionKey readFromFile(File file) {
		try {
			key = StreamCopy.readBytes(new FileInputStream(file));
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

	private final boolean checkInValid() {
		if (key == null) {
			System.err.println("RawKey is null!");
			return true;
		}
		return false;
	}

	// FACTORIES

	public static final EncryptionKey generateNewKey() {
		return generateNewKey(CryptoMain.getDefaultKeyLengthBytes());
	}

	/**
	 * Length is in bytes and turned into bits for KeygenUtils.raw, e.g. 32 bytes asks for 256
	 * bits.
	 */
	public static final EncryptionKey generateNewKey(int keyLengthInBytes) {
		EncryptionKey key = new EncryptionKey();
		key.key = new KeygenUtils().raw(keyLengthInBytes * 8);
		return key;
	}

}

/*
 * Wraps an EncryptionKey by encrypting its raw bytes with a CompactEncryption bound to a password
 * key, and unwraps by decrypting into a new EncryptionKey. Each format variant hands off to the
 * matching CompactEncryption encrypt or decrypt method. The rewrap methods unwrap with the current
 * password key, then encrypt the same key bytes under a new password key with the same algorithm,
 * so the wrapped key itself survives a password change. Every call shares the single ce field.
 */
package com.peltetix.crypto.compactencryption;

import com.peltetix.crypto.data.BinaryData;
import com.peltetix.crypto.internal.InitCryptoSafely;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class WrapUtil {

	/**
	 * Built once per instance from the password key; left null when InitCryptoSafely.nock()
	 * returns true.
	 */
	private CompactEncryption ce;

	public WrapUtil(CompactPasswordKey key) {
		// Passes null as the algorithm, leaving the choice to CompactEncryption; the rewrap
		// methods later read the chosen algorithm back through ce.getAlgorithm().
		this(key, null);
	}

	public WrapUtil(CompactPasswordKey key, String encryptionAlgorithm) {
		ce = new CompactEncryption(key, encryptionAlgorithm);
		if (InitCryptoSafely.nock()) {
			ce = null;
		}
	}

	/**
	 * EncryptionKey.getKeyInBytes already returns a copy, and it is null when the key holds
	 * nothing.
	 */
	public byte[] wrapToBytes(EncryptionKey data) {
		return ce.encryptToBytes(new BinaryData(data.getKeyInBytes()));
	}

	public String wrapToBase64(EncryptionKey data) {
		return ce.encryptToBase64(new BinaryData(data.getKeyInBytes()));
	}

	public String wrapToHex(EncryptionKey data) {
		return ce.encryptToHex(new BinaryData(data.getKeyInBytes()));
	}

	public String wrapToJsonString(EncryptionKey data) {
		return ce.encryptToJsonString(new BinaryData(data.getKeyInBytes()));
	}

	public JSONObject wrapToJsonObject(EncryptionKey data) {
		return ce.encryptToJsonObject(new BinaryData(data.getKeyInBytes()));
	}

	public void wrapToStream(OutputStream out, EncryptionKey data) {
		ce.encryptToStream(out, new BinaryData(data.getKeyInBytes()));
	}

	public void wrapToFile(String file, EncryptionKey data) {
		ce.encryptToFile(file, new BinaryData(data.getKeyInBytes()));
	}

	public void wrapToFile(File file, EncryptionKey data) {
		ce.encryptToFile(file, new BinaryData(data.getKeyInBytes()));
	}

	/**
	 * The decrypted array goes to the EncryptionKey constructor without copying, and that
	 * constructor applies the same nock() check as this class.
	 */
	public EncryptionKey unwrapFromBytes(byte[] encryptedData) {
		return new EncryptionKey(ce.decryptFromBytes(encryptedData).getData());
	}

	public EncryptionKey unwrapFromBase64(String base64) {
		return new EncryptionKey(ce.decryptFromBase64(base64).getData());
	}

	public EncryptionKey unwrapFromHex(String hex) {
		return new EncryptionKey(ce.decryptFromHex(hex).getData());
	}

	public EncryptionKey unwrapFromJsonString(String json) {
		return new EncryptionKey(ce.decryptFromJsonString(json).getData());
	}

	public EncryptionKey unwrapFromJsonObject(JSONObject json) {
		return new EncryptionKey(ce.decryptFromJsonObject(json).getData());
	}

	public EncryptionKey unwrapFromStream(InputStream in) {
		return new EncryptionKey(ce.decryptFromStream(in).getData());
	}

	public EncryptionKey unwrapFromFile(String file) {
		return new EncryptionKey(ce.decryptFromFile(file).getData());
	}

	public EncryptionKey unwrapFromFile(File file) {
		return new EncryptionKey(ce.decryptFromFile(file).getData());
	}
	
	/**
	 * Decrypts with this instance's password key and encrypts again under newPasswordKey with
	 * ce.getAlgorithm(), so the algorithm stays while the password changes; the new ciphertext is
	 * returned and the input is not touched.
	 */
	public byte[] rewrapFromBytes(byte[] encryptedData, CompactPasswordKey newPasswordKey) {
		byte[] tmp = unwrapFromBytes(encryptedData).getKeyInBytes();
		return new CompactEncryption(newPasswordKey, ce.getAlgorithm()).encryptToBytes(new BinaryData(tmp));
	}

	public String rewrapFromBase64(String base64, CompactPasswordKey newPasswordKey) {
		byte[] tmp = unwrapFromBase64(base64).getKeyInBytes();
		return new CompactEncryption(newPasswordKey, ce.getAlgorithm()).encryptToBase64(new BinaryData(tmp));
	}

	public String rewrapFromHex(String hex, CompactPasswordKey newPasswordKey) {
		byte[] tmp = unwrapFromHex(hex).getKeyInBytes();
		return new CompactEncryption(newPasswordKey, ce.getAlgorithm()).encryptToHex(new BinaryData(tmp));
	}

	public String rewrapFromJsonString(String json, CompactPasswordKey newPasswordKey) {
		byte[] tmp = unwrapFromJsonString(json).getKeyInBytes();
		return new CompactEncryption(newPasswordKey, ce.getAlgorithm()).encryptToJsonString(new BinaryData(tmp));
	}

	public JSONObject rewrapFromJsonObject(JSONObject json, CompactPasswordKey newPasswordKey) {
		byte[] tmp = unwrapFromJsonObject(json).getKeyInBytes();
		return new CompactEncryption(newPasswordKey, ce.getAlgorithm()).encryptToJsonObject(new BinaryData(tmp));
	}

	/**
	 * Input and output are separate streams here, so the old ciphertext stays where it was read
	 * from.
	 */
	public void rewrapFromStream(InputStream in, OutputStream out, CompactPasswordKey newPasswordKey) {
		byte[] tmp = unwrapFromStream(in).getKeyInBytes();
		new CompactEncryption(newPasswordKey, ce.getAlgorithm()).encryptToStream(out, new BinaryData(tmp));
	}

	public void rewrapFromFile(String file, CompactPasswordKey newPasswordKey) {
		rewrapFromFile(new File(file), newPasswordKey);
	}

	/**
	 * The whole file is decrypted into memory before encryptToFile writes to that same file, so
	 * the wrapped key is replaced in place; writing first would overwrite the data before it was
	 * read.
	 */
	public void rewrapFromFile(File file, CompactPasswordKey newPasswordKey) {
		byte[] tmp = unwrapFromFile(file).getKeyInBytes();
		new CompactEncryption(newPasswordKey, ce.getAlgorithm()).encryptToFile(file, new BinaryData(tmp));
	}
	
}

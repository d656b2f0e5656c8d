/*
 * Encrypts an IData value in CBC mode with CipherMain2 and packs the result into one byte record.
 * The record holds the algorithm name, with a zero length standing for "AES", then a type byte,
 * the length-prefixed IV and the length-prefixed ciphertext. The Base64, hex, JSON, stream and
 * file variants wrap encryptToBytes, and their decrypt counterparts unwrap back to
 * decryptFromBytes, which parses the same layout and rebuilds the matching IData subclass. Each
 * call overwrites ciph, algorithm and iv, and failures are printed and returned as null.
 */
package com.peltetix.crypto.compactencryption;

import com.peltetix.crypto.CryptoMain;
import com.peltetix.crypto.data.BinaryData;
import com.peltetix.crypto.data.IData;
import com.peltetix.crypto.data.ObjectData;
import com.peltetix.crypto.data.StringData;
import com.peltetix.crypto.internal.CipherMain2;
import com.peltetix.crypto.internal.InitCryptoSafely;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import org.bouncycastle.util.encoders.Hex;
import org.fhissen.utils.StreamCopy;
import org.fhissen.utils.StreamMachine;

public class CompactEncryption
{

	static {
		InitCryptoSafely.INIT();
	}

	/**
	 * decryptFromBytes replaces algorithm with the name read from the record, and later
	 * encryptions on this instance then use that name.
	 */
	private CipherMain2 ciph;
	private String algorithm;
	private ISecretKey key;
	private byte[] iv;

	public CompactEncryption(ISecretKey key) {
		this(key, null);
	}

	public CompactEncryption(ISecretKey key, String encryptionAlgorithm)
	{
		// The default is read only once, here, so later changes to CryptoMain's default do not
		// affect this instance.
		if (encryptionAlgorithm != null)
			this.algorithm = encryptionAlgorithm;
		else
			this.algorithm = CryptoMain.getDefaultEncryptionAlgorithm();

		this.key = key;

		// No-Licence-No-Cipher-Detection
		if (InitCryptoSafely.nock()) {
			// With a null key, key.getKeyInBytes() throws, and encryptToBytes and decryptFromBytes
			// catch that and return null.
			this.key = null;
		}
	}

	public byte[] getIVInBytes() { return this.iv; }
	public String getAlgorithm() { return this.algorithm; }

	public byte[] encryptToBytes(IData data)
	{
		try {
			// doEnc_CBC returns the ciphertext together with the IV it used, and that IV is kept
			// in the iv field.
			this.ciph = CipherMain2.instance(algorithm, key.getKeyInBytes());
			CipherMain2.CipherResult cr= ciph.doEnc_CBC(data.getData());

			// IV
			this.iv = cr.iv;

			//-- MARKBLOCK
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// encalgo length (only if algorithm is different than "AES")
			int length = 0;
			byte[] buffer = null;
			// Only the exact string "AES" gets the zero-length marker. Any other name, such as
			// "aes", is stored in full as UTF-8.
			if (algorithm.equals("AES")) {
				StreamMachine.write(baos, length);
			} else {
				buffer = algorithm.getBytes("UTF-8");
				length = buffer.length;
				StreamMachine.write(baos, length, buffer);
			}

			// Type of data: 1 = binary, 2 = string, 3 = object
			byte type = 0;
			if (data instanceof BinaryData)
				type = 1;
			else if (data instanceof StringData)
				type = 2;
			// This test is outside the else-if chain, so ObjectData always ends as type 3. Data of
			// none of these classes keeps type 0, which decryptFromBytes turns into null.
			if (data instanceof ObjectData)
				type = 3;
			// Type, IV.Length, IV, Cipher.Length, Cipher
			StreamMachine.write(baos, type, iv.length, iv, cr.result.length, cr.result);

			// Finished
			return baos.toByteArray();
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String encryptToBase64(IData data)
	{
		return Base64.encodeBase64URLSafeString(encryptToBytes(data));
	}

	public String encryptToHex(IData data)
	{
		return Hex.toHexString(encryptToBytes(data));
	}

	public String encryptToJsonString(IData data)
	{
		return encryptToJsonObject(data).toString();
	}

	public JSONObject encryptToJsonObject(IData data)
	{
		try {
			JSONObject json = new JSONObject();
			json.put(KEYWORDS.CROCOCRYPTLIB_COMPACTENCRYPTEDMESSAGE.name(), encryptToBase64(data));
			return json;
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void encryptToStream(OutputStream out, IData data)
	{
		try {
			byte[] buf = encryptToBytes(data);
			// The length prefix lets decryptFromStream read exactly one record from a stream that
			// may hold more data.
			StreamMachine.write(out, buf.length, buf);
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void encryptToFile(String file, IData data)
	{
		encryptToFile(new File(file), data);
	}

	public void encryptToFile(File file, IData data)
	{
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Writes the record with no length prefix, and decryptFromFile reads the whole file
			// back as one record.
			fos.write(encryptToBytes(data));
			fos.flush();
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public IData decryptFromBytes(byte[] encryptedData) {
		StreamMachine sm = new StreamMachine(new ByteArrayInputStream(encryptedData));
		byte[] buffer = null;
		int length = 0;
		byte type = 0;

		try {
			// encalgo length
			length = sm.readO(length);
			// Fields are read in the same order encryptToBytes wrote them.
			if (length > 0) {
				// read it in
				buffer = new byte[length];
				sm.read(buffer);

				// set algorithm
				algorithm = new String(buffer, "UTF-8");
			} else {
				algorithm = "AES";
			}

			// read type of data
			type = sm.readO(type);

			// read IV
			// iv length
			length = sm.readO(length);

			// read IV
			iv = new byte[length];
			sm.read(iv);

			// read encrypted data
			// cipher data length
			length = sm.readO(length);

			// read cipher data
			buffer = new byte[length];
			sm.read(buffer);

			// Cipher
			ciph = CipherMain2.instance(algorithm, key.getKeyInBytes());
			byte[] result = ciph.doDec_CBC(buffer, iv);

			if (result == null)
				return null;

			// Type of data
			switch (type) {
			case 1:
				return new BinaryData(result);
			case 2:
				return new StringData(new String(result, "UTF-8"));
			case 3:
				return new ObjectData(result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	public IData decryptFromBase64(String base64)
	{
		return decryptFromBytes(Base64.decodeBase64(base64));
	}

	public IData decryptFromHex(String hex)
	{
		return decryptFromBytes(Hex.decode(hex));
	}

	public IData decryptFromJsonString(String json) {
		try {
			return decryptFromJsonObject(new JSONObject(json));
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public IData decryptFromJsonObject(JSONObject json) {
		try {
			Object o = json.get(KEYWORDS.CROCOCRYPTLIB_COMPACTENCRYPTEDMESSAGE.name());
			// The JSON value must be a String, because anything else fails the cast and the catch
			// returns null.
			return decryptFromBytes(Base64.decodeBase64((String)o));
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public IData decryptFromStream(InputStream in)
	{
		try {
			StreamMachine sm = new StreamMachine(in);
			byte[] buffer = null;
			int length = 0;

			// encrypted message length
			length = sm.readO(length);

			// read it in
			buffer = new byte[length];
			sm.read(buffer);

			return decryptFromBytes(buffer);
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public IData decryptFromFile(String file) {
		return decryptFromFile(new File(file));
	}

	public IData decryptFromFile(File file) {
		try {
			return decryptFromBytes(StreamCopy.readBytes(new FileInputStream(file)));
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public Cipher getJCEEncryptCipher() { return CipherMain2.instance(algorithm, key.getKeyInBytes()).getJCEEncryptCipher(); }
	/**
	 * Reads the iv field, so an encrypt or decrypt call on this instance must come first to supply
	 * the IV.
	 */
	public Cipher getJCEDecryptCipher() { return CipherMain2.instance(algorithm, key.getKeyInBytes()).getJCEDecryptCipher(iv); }

}

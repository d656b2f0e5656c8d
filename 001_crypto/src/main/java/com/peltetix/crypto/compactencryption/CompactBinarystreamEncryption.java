package com.peltetix.crypto.compactencryption;

import com.peltetix.crypto.CryptoMain;
import com.peltetix.crypto.internal.CipherMain2;
import com.peltetix.crypto.internal.InitCryptoSafely;
import com.peltetix.crypto.internal.NonclosingOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.fhissen.crypto.CryptoUtils;
import org.fhissen.utils.StreamCopy;
import org.fhissen.utils.StreamMachine;

public class CompactBinarystreamEncryption
{

	static {
		InitCryptoSafely.INIT();
	}

	private String algorithm;
	private ISecretKey key;

	public CompactBinarystreamEncryption(ISecretKey key) {
		this(key, null);
	}

	public CompactBinarystreamEncryption(ISecretKey key, String encryptionAlgorithm)
	{
		if (encryptionAlgorithm != null)
			this.algorithm = encryptionAlgorithm;
		else
			this.algorithm = CryptoMain.getDefaultEncryptionAlgorithm();

		this.key = key;

		// No-Licence-No-Cipher-Detection
		if (InitCryptoSafely.nock()) {
			this.key = null;
		}
	}

	public void encrypt(InputStream in, OutputStream out)
	{
		try {
			CipherMain2 ciph = CipherMain2.instance(algorithm, key.getKeyInBytes());

			int blocksize = ciph.getBlocksize();
			byte[] iv = CryptoUtils.randIv(blocksize);

			// -- MARKBLOCK Pre data block
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// encalgo length (only if algorithm is different than "AES")
			int length = 0;
			byte[] buffer = null;
			if (algorithm.equals("AES")) {
				StreamMachine.write(baos, length);
			} else {
				buffer = algorithm.getBytes("UTF-8");
				length = buffer.length;
				StreamMachine.write(baos, length, buffer);
			}

			// iv length and iv
			StreamMachine.write(baos, iv.length, iv);

			// pre data block
			byte[] tmp = baos.toByteArray();
			StreamMachine.write(out, tmp.length, tmp);

			// flush (to be sure)
			out.flush();
			// -- MARKBLOCK end

			// encrypt data
			out = ciph.createOS_CBC_Pad(new NonclosingOutputStream(out), iv);
			new StreamCopy().copy(in, out);

			// flush (to be sure)
			out.flush();
			out.close();
		} catch (Exception ex) {
			throw new IllegalStateException("Stream encryption failed", ex);
		}
	}

	public void decrypt(InputStream in, OutputStream out)
	{
		try {
			StreamMachine sm = new StreamMachine(in);
			byte[] buffer = null;
			int length = 0;
			byte[] iv;
			String algorithm;

			// Read in pre data block
			// pre data block length
			length = sm.readO(length);

			// read it in
			buffer = new byte[length];
			sm.read(buffer);

			// pass to another ByteArrayInputStream (for processing in memory)
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);

			// replace sm for this block
			sm = new StreamMachine(bis);

			// encalgo length
			length = sm.readO(length);
			if (length > 0) {
				// read it in
				buffer = new byte[length];
				sm.read(buffer);

				// set algorithm
				algorithm = new String(buffer, "UTF-8");
			} else {
				algorithm = "AES";
			}

			// read iv
			// iv length
			length = sm.readO(length);

			// read IV
			iv = new byte[length];
			sm.read(iv);

			CipherMain2 ciph = CipherMain2.instance(algorithm, key.getKeyInBytes());

			// decrypt data
			new StreamCopy().copy(ciph.createIS_CBC_Pad(in, iv), out);

			out.flush();

		} catch (Exception ex) {
			throw new IllegalStateException("Stream decryption failed", ex);
		}
	}

}

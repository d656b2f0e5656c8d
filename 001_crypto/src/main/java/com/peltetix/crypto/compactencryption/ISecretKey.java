package com.peltetix.crypto.compactencryption;

public interface ISecretKey {

	/**
	 * Returns a binary representation of the key held by this instance.
	 * 
	 * @return Returns an encoded form of this key.
	 */
	public byte[] getKeyInBytes();

	/**
	 * Securely wipes the key and makes the instance useless;
	 */
	public void wipe();

}

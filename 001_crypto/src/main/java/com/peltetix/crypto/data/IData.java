package com.peltetix.crypto.data;

/**
 * Data that is encrypted has to implement this interface
 */
public interface IData
{

    /**
     * Returns a reference to the data
     */
    public byte[] getData();
}

package com.peltetix.crypto.data;

public class BinaryData implements IData
{
    private byte[] data = null;

    public BinaryData(final byte[] data)
    {
        this.data = data;
    }

    /**
     * Returns a reference to the data!
     */
    @Override
    public byte[] getData()
    {
        return data;
    }
}

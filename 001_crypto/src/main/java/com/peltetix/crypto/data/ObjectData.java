/*
 * Wraps a byte array that is either given raw or built from an object by ByteUtils.objToBytes, and
 * turns it back into a value with ByteUtils.bytesToObject. The instance members report a failed or
 * null conversion as NoSuitableDataException, while the static helpers print the stack trace and
 * return null.
 */
package com.peltetix.crypto.data;

import org.fhissen.utils.ByteUtils;

/**
 * Allows object data as well as raw byte data.<br>
 * Strings: Only if you really need them As char[] or byte[]<br>
 */
public class ObjectData implements IData
{
    private byte[] data = null;

    public ObjectData(final byte[] raw)
    {
        data = raw;
    }

    public ObjectData(final Object data) throws NoSuitableDataException
    {
        try
        {
            this.data = ByteUtils.objToBytes(data);
        }
        catch (Exception e)
        {
        }
        // Exceptions from objToBytes are dropped above, so a thrown conversion and a null result
        // both end in this same exception.
        if (this.data == null)
        {
            throw new NoSuitableDataException();
        }
    }

    /**
     * The argument o is passed on as the type hint for bytesToObject, and a null result is
     * reported as NoSuitableDataException.
     */
    public <T> T getData(final T o) throws NoSuitableDataException
    {
        T x = null;
        try
        {
            x = ByteUtils.bytesToObject(data, o);
        }
        catch (Exception e)
        {
        }
        if (x == null)
        {
            throw new NoSuitableDataException();
        }
        return x;
    }

    @Override
    public byte[] getData()
    {
        return data;
    }
    
    //
    // utils
    //
    
    public static final byte[] objectToBytes(final Object o)
    {
        try
        {
            return ByteUtils.objToBytes(o);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static final <T> T bytesToObject(final byte[] bytes, final T o)
    {
        try
        {
            return ByteUtils.bytesToObject(bytes, o);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Stores text as UTF-8 bytes taken from a String or a char array, and decodes them back to a
 * String or char[] on demand; getData returns the stored array itself.
 */
package com.peltetix.crypto.data;

/**
 * Allows strings as well as raw byte data.<br>
 * Strings: Only if you really need them As char[] or byte[]<br>
 */
public class StringData implements IData
{
    private byte[] data = null;

    /**
     * A null string makes getBytes throw; the exception is caught and printed, which leaves data
     * null.
     */
    public StringData(final String data)
    {
        try
        {
            this.data = data.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public StringData(final char[] data)
    {
        try
        {
            this.data = new String(data).getBytes("UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If data is null the decode throws and is caught here, so both this method and toString
     * return null.
     */
    public String getDataString()
    {
        try
        {
            return new String(data, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public char[] getDataChars()
    {
        try
        {
            return new String(data, "UTF-8").toCharArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getData()
    {
        return data;
    }
    
    @Override
    public String toString()
    {
        return getDataString();
    }
}

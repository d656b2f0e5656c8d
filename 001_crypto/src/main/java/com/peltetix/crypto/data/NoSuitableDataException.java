package com.peltetix.crypto.data;

/**
 * If ObjectData was used to pass no supported object type.
 */
public class NoSuitableDataException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NoSuitableDataException()
    {
        super(
                        "ObjectData called without a primitive data type or with an array. Only primitive data types allowed.");
    }
}

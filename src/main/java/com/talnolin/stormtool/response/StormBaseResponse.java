/*
 * Wraps each endpoint's result; callers check success() before trusting what getData() returns.
 */
package com.talnolin.stormtool.response;

/**
 * The envelope of every answer: errCode 0 is success and data holds the endpoint's result;
 * otherwise errDescription says what went wrong (errCode 4000: the session is no longer valid).
 */
public class StormBaseResponse<T> {

    /**
     * Starts at -1, so an envelope whose errCode was never filled in reports success() as false.
     */
    private int errCode = -1;
    private String errDescription;
    private T data;

    public boolean success() {
        return errCode == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrDescription() {
        return errDescription;
    }

    public T getData() {
        return data;
    }
}

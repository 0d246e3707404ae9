package com.vise.baseble.exception;

/**
 * STAND-IN for ViseBle's failure report.
 */
public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }

    public String getDescription() {
        return getMessage();
    }
}

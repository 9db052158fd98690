package com.sydelix.lcm.exception;

/**
 * The SDK's checked exception; StoreProviderException extends it.
 */
public class LCMException extends Exception {

    public LCMException(String message) {
        super(message);
    }

    public LCMException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.sydelix.lcm.store;

import com.sydelix.lcm.exception.LCMException;

/**
 * Thrown when the store provider cannot be created.
 */
public class StoreProviderException extends LCMException {

    public StoreProviderException(String message) {
        super(message);
    }

    public StoreProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}

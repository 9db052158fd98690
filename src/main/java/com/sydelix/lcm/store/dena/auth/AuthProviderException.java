package com.sydelix.lcm.store.dena.auth;

/**
 * Thrown when no AuthProvider can be built for an auth type.
 */
public class AuthProviderException extends Exception {

    public AuthProviderException(String message) {
        super(message);
    }
}

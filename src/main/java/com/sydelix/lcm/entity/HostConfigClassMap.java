package com.sydelix.lcm.entity;

import java.util.HashMap;

/**
 * Lookup table from region (upper case) to the HostConfig subclass that serves it.
 */
public class HostConfigClassMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public HostConfigClassMap() {
        put("CN", "com.sydelix.lcm.sdk.CNHostConfig");
    }
}

package com.sydelix.lcm.sdk;

/**
 * The LCM server's host for the region, chosen at init (LCMSDK.initServerConfig through
 * HostConfigClassMap). Subclasses have a public (boolean sandbox, String env) constructor.
 */
public abstract class HostConfig {

    private static HostConfig instance;

    public static HostConfig getInstance() {
        return instance;
    }

    public static void setInstance(HostConfig hostConfig) {
        instance = hostConfig;
    }

    public abstract String getDomain();
}

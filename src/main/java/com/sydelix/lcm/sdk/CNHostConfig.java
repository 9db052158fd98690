package com.sydelix.lcm.sdk;

/**
 * The CN hosts: one for each environment (dev, stage, live; anything else is live) with and
 * without sandbox. Placeholder names: the real hosts are not in the repo.
 */
public class CNHostConfig extends HostConfig {

    private final String domain;

    public CNHostConfig(boolean sandbox, String env) {
        String environment = "dev".equalsIgnoreCase(env) || "stage".equalsIgnoreCase(env) ?
                env.toLowerCase() : "live";
        domain = "https://lcm-" + (sandbox ? "sand" : "prod") + "-cn-" + environment + ".example";
    }

    @Override
    public String getDomain() {
        return domain;
    }
}

/*
 * Picks the server base address from two app-info entries, env and sandbox, and caches it in a
 * static field. getEnv and getSandbox normalize the raw entries, and getDomain maps the pair to
 * one of six domain constants. Unknown or missing values fall back to live and non-sandbox.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public abstract class BaseApiConst {
    protected static final String TAG = BaseApiConst.class.getSimpleName();

    protected static final String ENV_DEV = "dev";
    protected static final String ENV_STAGE = "stage";
    protected static final String ENV_LIVE = "live";

    protected static final String DOMAIN_LIVE_PRODUCT = "https://store-prod-cn-live.example";
    protected static final String DOMAIN_DEV_PRODUCT = "https://store-prod-cn-dev.example";
    protected static final String DOMAIN_STAGE_PRODUCT = "https://store-prod-cn-stage.example";
    protected static final String DOMAIN_LIVE_SANDBOX = "https://store-sand-cn-live.example";
    protected static final String DOMAIN_DEV_SANDBOX = "https://store-sand-cn-dev.example";
    protected static final String DOMAIN_STAGE_SANDBOX = "https://store-sand-cn-stage.example";

    /**
     * Null means not yet resolved; the first getDomain call sets it and nothing here resets it, so
     * later calls return the first result even if app info changes.
     */
    protected static String domain = null;

    public static String getDomain(Context context) {
        Map<String, String> map = DenaStoreCnUtil.getAppInfoFromApplication(context);
        String env = BaseApiConst.getEnv(map);
        boolean sandbox = BaseApiConst.getSandbox(map);

        // Example: env "Stage" and sandbox "TRUE" give DOMAIN_STAGE_SANDBOX; env "prod" with no
        // sandbox entry gives DOMAIN_LIVE_PRODUCT.
        if (domain == null) {
            if (sandbox) {
                if (ENV_STAGE.equalsIgnoreCase(env)) {
                    domain = DOMAIN_STAGE_SANDBOX;
                } else if (ENV_DEV.equalsIgnoreCase(env)) {
                    domain = DOMAIN_DEV_SANDBOX;
                } else {
                    domain = DOMAIN_LIVE_SANDBOX;
                }
            } else {
                if (ENV_STAGE.equalsIgnoreCase(env)) {
                    domain = DOMAIN_STAGE_PRODUCT;
                } else if (ENV_DEV.equalsIgnoreCase(env)) {
                    domain = DOMAIN_DEV_PRODUCT;
                } else {
                    domain = DOMAIN_LIVE_PRODUCT;
                }
            }
        }

        return domain;
    }

    public static String getEnv(Map<String, String> map) {
        String env = map.get("env");
        // Only "stage" or "dev", in any case, survive and are lowercased; null, empty or any other
        // value becomes "live".
        if (TextUtils.isEmpty(env) || (!ENV_STAGE.equalsIgnoreCase(env) && !ENV_DEV.equalsIgnoreCase(env))) {
            env = ENV_LIVE;
        } else {
            env = env.toLowerCase();
        }
        return env;
    }

    public static boolean getSandbox(Map<String, String> map) {
        String sandboxStr = map.get("sandbox");
        // Only "true" in any case yields true; values such as "yes" or "1" become false.
        if (TextUtils.isEmpty(sandboxStr) || !"true".equalsIgnoreCase(sandboxStr)) {
            sandboxStr = "false";
        }
        return Boolean.parseBoolean(sandboxStr);
    }
}

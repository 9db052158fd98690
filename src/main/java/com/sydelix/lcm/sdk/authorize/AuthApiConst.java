/*
 * Joins the domain of the current HostConfig with fixed path constants to give each server
 * endpoint's URL. Every getter goes through getDomain, so all of them throw LCMException until a
 * HostConfig exists. The domain is read again on each call, so a replaced HostConfig shows up in
 * the next URL built.
 */
package com.sydelix.lcm.sdk.authorize;

import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.sdk.HostConfig;

/**
 * The LCM server's API addresses, each on the domain of the HostConfig that init set.
 */
public class AuthApiConst {

    /**
     * Every path constant begins with a slash, so the domain must not end with one.
     */
    private static final String API_INIT = "/auth/init";

    private static final String API_SESSION_CREATE = "/auth/session/create";

    private static final String API_SESSION_UPDATE = "/auth/session/update";

    private static final String API_USER_IDS = "/auth/user/ids";

    private static final String API_USER_SWITCH = "/auth/user/switch";

    private static final String API_USER_RESET = "/auth/user/reset";

    /**
     * Ends with a slash because getSocialApi appends the operation name after it.
     */
    private static final String API_SOCIAL = "/auth/social/";

    private static final String API_ANNOUNCEMENT = "/auth/announcement";

    private static final String API_AGREEMENT = "/auth/agreement";

    private static final String API_PUSH_TOKEN = "/push/token";

    private static final String API_SET_EXTRA = "/track/extra";

    /**
     * Also ends with a slash; getTrackDataApi returns it with that trailing slash and nothing
     * after it.
     */
    private static final String API_TRACK_DATA = "/track/data/";

    /**
     * Fails while no HostConfig is set, that is before init.
     */
    public static String getDomain() throws LCMException {
        HostConfig hostConfig = HostConfig.getInstance();
        if (hostConfig == null) {
            // The task classes shown catch this and turn it into their listener's error instead of
            // sending a request.
            throw new LCMException("HostConfig not set, call LCMSDK.init first.");
        }
        return hostConfig.getDomain();
    }

    public static String getInitApi() throws LCMException {
        return getDomain() + API_INIT;
    }

    public static String getSessionCreateApi() throws LCMException {
        return getDomain() + API_SESSION_CREATE;
    }

    public static String getSessionUpdateApi() throws LCMException {
        return getDomain() + API_SESSION_UPDATE;
    }

    public static String getUserIdsApi() throws LCMException {
        return getDomain() + API_USER_IDS;
    }

    public static String getUserSwitchApi() throws LCMException {
        return getDomain() + API_USER_SWITCH;
    }

    public static String getUserResetApi() throws LCMException {
        return getDomain() + API_USER_RESET;
    }

    /**
     * @param operate info, link, linkorload, load or unlink
     */
    public static String getSocialApi(String operate) throws LCMException {
        // For example, operate "link" gives the domain followed by /auth/social/link; the value is
        // appended without any check.
        return getDomain() + API_SOCIAL + operate;
    }

    public static String getAnnouncementApi() throws LCMException {
        return getDomain() + API_ANNOUNCEMENT;
    }

    public static String getAgreementApi() throws LCMException {
        return getDomain() + API_AGREEMENT;
    }

    public static String getPushTokenApi() throws LCMException {
        return getDomain() + API_PUSH_TOKEN;
    }

    public static String getSetExtraApi() throws LCMException {
        return getDomain() + API_SET_EXTRA;
    }

    public static String getTrackDataApi() throws LCMException {
        return getDomain() + API_TRACK_DATA;
    }
}

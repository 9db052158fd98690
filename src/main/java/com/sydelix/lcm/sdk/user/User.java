package com.sydelix.lcm.sdk.user;

/**
 * The logged-in LCM user.
 */
public class User {
}

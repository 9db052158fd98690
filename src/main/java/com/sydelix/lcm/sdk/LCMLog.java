package com.sydelix.lcm.sdk;

import com.sydelix.lcm.store.SLog;

/**
 * The SDK's logger: the same levels and debugLog switch as the store layer's SLog.
 */
public class LCMLog extends SLog {
}

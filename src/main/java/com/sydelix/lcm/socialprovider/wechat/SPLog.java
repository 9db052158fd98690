package com.sydelix.lcm.socialprovider.wechat;

import com.sydelix.lcm.store.SLog;

/**
 * The social provider's logger: the same levels and debugLog switch as the store layer's SLog.
 */
public class SPLog extends SLog {
}

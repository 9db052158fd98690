package com.sydelix.lcm.customerserviceprovider;

import com.sydelix.lcm.store.SLog;

/**
 * The customer-service screens' logger: the same levels and debugLog switch as the store layer's SLog.
 */
public class CSLog extends SLog {
}

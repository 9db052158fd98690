package com.sydelix.lcm.store.dena.menubar;

import com.sydelix.lcm.store.dena.auth.AuthLog;

/**
 * The menubar's logger: AuthLog's switches (meta-data debugLog) and methods.
 */
public class MLog extends AuthLog {
}

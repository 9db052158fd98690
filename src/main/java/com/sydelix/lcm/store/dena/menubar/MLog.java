package com.sydelix.lcm.store.dena.menubar;

import com.sydelix.lcm.store.dena.auth.AuthLog;

/**
 * The menubar's log: the same switches as AuthLog (meta-data 'debugLog').
 */
public class MLog extends AuthLog {
}

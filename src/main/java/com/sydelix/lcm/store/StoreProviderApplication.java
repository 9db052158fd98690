package com.sydelix.lcm.store;

import com.sydelix.lcm.store.dena.DenaStoreApplication;

/**
 * The store layer's Application, which LCMApplication extends.
 */
public class StoreProviderApplication extends DenaStoreApplication {
}

package com.sydelix.lcm.store;

/**
 * The store layer's Application, which LCMApplication extends.
 */
public class StoreProviderApplication extends StoreApplication {
}

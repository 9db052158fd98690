/*
 * Application class extending DenaStoreApplication that holds one DenaStoreProvider reference,
 * null until setDenaStoreProvider is called.
 */
package com.sydelix.lcm.store;

import com.sydelix.lcm.store.dena.DenaStoreApplication;
import com.sydelix.lcm.store.dena.DenaStoreProvider;

public class StoreApplication extends DenaStoreApplication {

    private DenaStoreProvider denaStoreProvider;

    public DenaStoreProvider getDenaStoreProvider() {
        return denaStoreProvider;
    }

    public void setDenaStoreProvider(DenaStoreProvider denaStoreProvider) {
        this.denaStoreProvider = denaStoreProvider;
    }
}

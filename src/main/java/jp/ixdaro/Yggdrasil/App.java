package jp.ixdaro.Yggdrasil;

import com.sydelix.lcm.LCMApplication;

/**
 * The game's Application. The SDK casts getApplication() to LCMApplication, and the helpers use
 * getInstance() as their process-wide Context.
 */
public class App extends LCMApplication {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}

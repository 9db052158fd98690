/*
 * Forwards each Android activity lifecycle event to every registered LifeCycler. The caller adds
 * listeners with register and then calls the method matching each event, which loops over the set
 * and calls the callback of the same name on every listener. The set is shared by all these
 * methods, and onDestroy empties it, so listeners must be registered again before they will get
 * events from a later activity.
 */
package jp.ixdaro.Yggdrasil.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ActivityLifeCyclePropagator {
    /**
     * A copy-on-write set ignores an instance that is already present and iterates in insertion
     * order over a snapshot. A listener that registers another listener during a callback
     * therefore causes no ConcurrentModificationException, and the new listener is first called on
     * the next event.
     */
    private Set<LifeCycler> lifeCyclerSet = new CopyOnWriteArraySet<>();

    public void init(Cocos2dxActivity activity) {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.init(activity);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onStart();
        }
    }

    public void onResume() {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onResume();
        }
    }

    public void onPause() {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onPause();
        }
    }

    public void onStop() {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onStop();
        }
    }

    /**
     * Every listener gets onDestroy before the set is cleared, and clearing happens only after all
     * callbacks have returned.
     */
    public void onDestroy() {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onDestroy();
        }

        // Later events reach no listener until register is called again.
        lifeCyclerSet.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onSaveInstanceState(outState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (LifeCycler lifeCycler : lifeCyclerSet) {
            lifeCycler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns this so that calls can be chained, as in register(a).register(b); registering the
     * same instance twice still delivers each event to it once.
     */
    public ActivityLifeCyclePropagator register(LifeCycler lifeCycler) {
        lifeCyclerSet.add(lifeCycler);
        return this;
    }

    /**
     * Callback contract for one listener, with one method for each forwarding method of the
     * propagator.
     */
    public interface LifeCycler {
        void init(Cocos2dxActivity activity);

        void onCreate(Bundle savedInstanceState);

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onSaveInstanceState(Bundle outState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * No-op base class, so a subclass overrides only the events it needs; AppsFlyerHelper, for
     * example, overrides just init and onCreate.
     */
    public static class SimpleLifeCycler implements LifeCycler {

        @Override
        public void init(Cocos2dxActivity activity) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }
    }
}

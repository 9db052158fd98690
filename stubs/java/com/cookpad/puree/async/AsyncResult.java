/*
 * Stand-in for Puree's emit result (com.cookpad.puree, a small working replacement): an output
 * reports once per emit whether the batch was delivered.
 */
package com.cookpad.puree.async;

public interface AsyncResult {
    void success();

    void fail();
}

/*
 * Stand-in for Puree's log marker (com.cookpad.puree, a small working replacement: Puree is not
 * served with this API). A log class is turned into JSON by Gson, field by field.
 */
package com.cookpad.puree;

public interface PureeLog {
}

/*
 * Declares one native entry point, setJavaVM, which takes no arguments.
 */
package jp.ixdaro.Yggdrasil;

public class LcmSDKHelper {

	public static native void setJavaVM();
}

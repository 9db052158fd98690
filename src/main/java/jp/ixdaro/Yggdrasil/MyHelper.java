package jp.ixdaro.Yggdrasil;

/**
 * Native method. It throws UnsatisfiedLinkError until the native library is loaded.
 */
public class MyHelper {

	/**
	 * プレイヤIDを返す関数
	 * 
	 * @return int型 プレイヤID
	 */
	public static native int getPlayerId();
}

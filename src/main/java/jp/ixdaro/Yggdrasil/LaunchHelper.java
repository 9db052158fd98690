package jp.ixdaro.Yggdrasil;

/**
 * Native entry points that report how the app was launched. Each is implemented in the loaded
 * native library.
 */
public class LaunchHelper {

	/**
	 * ユーザが起動したときに実行するメソッド
	 * 
	 * @param campaign_id
	 * String型 キャンペーンID
	 */
	public static native void launchFrom(String campaign_id);

	/**
	 * Lobiから起動されたときに実行するメソッド
	 * 
	 * @param searchIDs
	 */
	public static native void launchFromLobi(String searchIDs);

	/**
	 * Raidから起動されたときに実行するメソッド
	 * 
	 * @param lcoBtnId
	 * Raid内のボタンID
	 * 
	 * @param from
	 * ボタンIDのタイプ
	 */
	public static native void launchFromRaid(String lcoBtnId, String from);

	/**
	 * 他のアプリから起動されたときに使うメソッド
	 * 
	 * @param intent
	 * @param from
	 * intentの出所
	 */
	public static native void launchFromOtherApp(String intent, String from);
}

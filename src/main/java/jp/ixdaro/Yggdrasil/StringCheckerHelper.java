/*
 * Maps the device language to a supported code: ja, ko and en pass through, any zh becomes
 * "zh-Hant", and anything else, such as "fr", becomes "en".
 */
package jp.ixdaro.Yggdrasil;

import java.util.Locale;

public class StringCheckerHelper {

	public static String getLanguageCode() {
		String languageCode = Locale.getDefault().getLanguage();

		if (!languageCode.equals("ja") && !languageCode.equals("ko") &&
		    !languageCode.equals("en")) {
			if (languageCode.startsWith("zh")) languageCode = "zh-Hant";
			else languageCode = "en";
		}

		return languageCode;
	}
}

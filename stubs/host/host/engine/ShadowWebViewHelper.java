/*
 * Engine stand-in: the absent native engine's side of WebViewHelper's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "jp.ixdaro.Yggdrasil.WebViewHelper")
public class ShadowWebViewHelper {
    @Implementation
    protected static void callBackBrowserClose() {
        Engine.received("WebViewHelper.callBackBrowserClose");
    }

    @Implementation
    protected static void callBackBrowserLinkAction(String linkAction) {
        Engine.received("WebViewHelper.callBackBrowserLinkAction", linkAction);
    }
}

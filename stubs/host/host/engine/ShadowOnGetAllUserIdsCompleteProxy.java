/*
 * Engine stand-in: the absent native engine's side of OnGetAllUserIdsCompleteProxy's native methods. Each call is
 * recorded in Engine; a getter returns the value the run gave it (Engine.give).
 */
package host.engine;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.IdBean;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import host.Engine;

@Implements(className = "com.sydelix.cpp.lcm.proxy.OnGetAllUserIdsCompleteProxy")
public class ShadowOnGetAllUserIdsCompleteProxy {
    @Implementation
    protected static void onComplete(List<IdBean> idBeans, LCMError lcmError) {
        Engine.received("OnGetAllUserIdsCompleteProxy.onComplete", idBeans, lcmError);
    }
}

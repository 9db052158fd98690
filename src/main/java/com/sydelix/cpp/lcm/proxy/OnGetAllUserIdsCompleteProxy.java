/*
 * Native hook delivering the list of IdBean entries and an error once the user-id query completes.
 */
package com.sydelix.cpp.lcm.proxy;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.user.IdBean;

import java.util.List;

public class OnGetAllUserIdsCompleteProxy {

    public static native void onComplete(List<IdBean> idBeans, LCMError lcmError);

}

/*
 * Singleton that keeps the activity passed to init and lets static callers open a URL through
 * WebProtocolUtil.startActivity, returning that call's boolean result.
 */
package jp.ixdaro.Yggdrasil;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.WebProtocolUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TaskHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler{
	
	private static final TaskHelper instance = new TaskHelper();
	private Cocos2dxActivity activity;
	
	public static TaskHelper getInstance(){
		return instance;
	}
	
	public static boolean runTaskWithUrl(String url){
		return getInstance().runTaskWithUrlCore(url);
	}
	
	private boolean runTaskWithUrlCore(String url){
		// activity stays null until init runs, so a call made before then passes null.
		return WebProtocolUtil.startActivity(activity, url);
	}

	@Override
	public void init(Cocos2dxActivity activity) {
		this.activity = activity;
	}
	
}

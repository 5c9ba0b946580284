/*
 * Singleton entry point through which the host game drives the in-game assistant. init stores the
 * contexts in static fields, loads resources and the domain and default-language settings from a
 * Bundle, then loads translations. show gates display by role level and required manifest
 * activities before asking AssistantManager to show, and lifecycle and logout calls are forwarded
 * to AssistantManager. Outgoing messages leave through an Observable as an Object[] of a header
 * Bundle and a payload, and onNotifyChanged reads incoming ones in that same shape.
 */
package com.welvaren.plugin.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welvaren.plugin.assistant.sdk.assistant.DomainConfig;
import com.welvaren.plugin.assistant.sdk.assistant.ctrl.ActionDispatcher;
import com.welvaren.plugin.assistant.sdk.assistant.ui.UiManager;
import com.welvaren.plugin.assistant.sdk.assistant.window.OcsStatusChecker;
import com.welvaren.plugin.assistant.sdk.util.Logger;
import com.welvaren.utils.common.log.DebugLog;
import com.welvaren.utils.Ut;

import java.util.Observable;

/**
 * 小助手，游戏内部插件化接口
 * */
public class Plugin {

	/**
	 * Created lazily on the first getInstance call and never cleared here.
	 */
	private static Plugin instance;
	/**
	 * Log tag shared by the lifecycle and invocation traces below.
	 */
	public static final String TAG_TIME = "assislog";
	public static final String VERSION = "4.1.0.18";
	public static final boolean IS_DEBUG  = false;
	/**
	 * 直接取消显示小助手
	 * */
	public static boolean USER_HIDE = false;
	public static boolean showFBLive = false;
	/**
	 * Static, though init assigns it through this; onResume and selectLanguage use it, so it must
	 * be an Activity for them to reach the UI thread.
	 */
	public static Context context = null;
	/**
	 * LanguageUtils.initLanguage reads this, so init sets it before loading translations.
	 */
	public static Context appContext = null;
	/**第一次创建小助手时，角色的等级*/
	public static int firstShowAssitRoleLevel = 0;
	/**
	 * 发送消息的对象
	 */
	private Observable observable = null;

	private static final String logTag = Plugin.class.getSimpleName();

	/**
	 * 单例工厂类
	 * */
	private Plugin() {
	}

	/**
	 * 返回单例对象
	 * */
	public static Plugin getInstance() {
		if(instance == null){
			instance = new Plugin();
		}
		return instance;
	}


	/**
	 * 初始化数据，获取网络配置数据
	 * */
	public void init(Context context, Bundle data) {
		Ut.init(context);
		Ut.logAssistantI("Assistant VERSION:" + VERSION);
		this.context = context;
		// Order matters: appContext must be set before LanguageUtils.initLanguage below, and the
		// default language goes to LanguageConfig before that call initializes it.
		this.appContext = context.getApplicationContext();
		ResourceLoader.load(context);

		if( data!=null ){
			DomainConfig.setDomainName(data.getString("domainName"));
			String defaultLanguage = data.getString("defaultLanguage");
			if (!Ut.isStringEmpty(defaultLanguage)){
				LanguageConfig.setDefaultLanguage(defaultLanguage);
			}
		}
		// 初始化语言设置
		LanguageUtils.initLanguage();

	}

	/**
	 * 显示小助手
	 * @param c 游戏Activity的对象。
	 */
	public void show(Context c,int level) {
		// Stored even when c is null or the level check fails, and overwritten on every call;
		// selectLanguage reuses the latest value.
		firstShowAssitRoleLevel = level;
		if(c == null) {
			Log.e(logTag, "### Error! show(context) 的 context = null !!");
			return;
		} else {
			// 获取配置的小助手展示等级
			String assistantLevel = "0";
			try {
				assistantLevel = c.getPackageManager().getApplicationInfo(c.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("com.welvaren.level");
				if(assistantLevel!=null){
					// Example: meta-data "level_10" becomes "10", so a role at level 8 is hidden
					// below while level 10 or higher goes on; missing meta-data or any lookup
					// error gives "0", which lets every level through.
					assistantLevel = assistantLevel.replace("level_", "");
				}else {
					assistantLevel = "0";
				}
			} catch (Exception e) {
				assistantLevel = "0";
				e.printStackTrace();
			}

			if(level < Integer.parseInt(assistantLevel)){
				Logger.info("角色等级为:"+level+",小于配置的"+assistantLevel+"不显示小助手");
				AssistantManager.getInstance().hide();
				return;
			}
		}
		PackageManager pm = c.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(c.getPackageName(), 0);
			Log.i("app version", info.versionName);


		// A non-Activity context only logs an error and shows nothing.
		if(!(c instanceof Activity)){
			Log.e(logTag, "### Error! show(context) 的 context 必须传  xxAcivity.this");
		} else {

			String wxapiName = c.getPackageName() + ".wxapi.WXEntryActivity";
			// A missing WXEntryActivity is only logged; it does not block showing.
			if (!Ut.hasActivity(c, c.getPackageName(), wxapiName)) {
				String tip = "Example小助手提示：未定义 " + wxapiName + "，将无法进行微信分享！";
				tip += "\n请检查" + wxapiName + ".java 是否存在，且 AndroidManifest.xml是否有此Activity的声明";
				tip += "\n";
				tip += "当前包名：" + c.getPackageName();
				Log.i(logTag, tip);
				DebugLog.logInfo(TAG_TIME, "no "+wxapiName);
			}
			// Without the SdkActivity declaration a long toast appears instead of the assistant;
			// with it, the assistant is shown unless OcsStatusChecker already reports it as
			// showing.
			if (!Ut.hasActivity(c, c.getPackageName(), "com.welvaren.sdk.SdkActivity")) {
				String tip = "Example小助手初始化失败！\nAndroidManifest.xml里未定义 com.welvaren.sdk.SdkActivity\n";
				Toast.makeText(c, tip, Toast.LENGTH_LONG).show();
				Log.i(logTag, tip);
				DebugLog.logInfo(TAG_TIME, "no com.welvaren.sdk.SdkActivity");
			}else {
				if(!OcsStatusChecker.getInstance().isShowing()){
					AssistantManager.getInstance().show(c);
				}else {
					Logger.info("asistant is showing");
				}
			}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown by getPackageInfo, this skips the whole display path.
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏小助手
	 */
	public void hide() {
		Log.i(logTag, "hide()");
		AssistantManager.getInstance().hide();
	}

	public int loadData(Context context ) {
		return AssistantManager.getInstance().loadData(context);
	}
	public void onStart() {
		DebugLog.logInfo(TAG_TIME, "onStart");
		Logger.info(" onStart:"+Thread.currentThread().getName());
		AssistantManager.getInstance().onStart();
	}

	public void onRestart() {
		DebugLog.logInfo(TAG_TIME, "onRestart");
		Ut.logAssistantI(logTag, "onRestart");
		Log.i("assistant", "onRestart");
		AssistantManager.getInstance().onRestart();
	}

	public void onResume() {
		DebugLog.logInfo(TAG_TIME, "onResume");
		Logger.info("onResume："+Thread.currentThread().getName()+","+Thread.currentThread().getId());
		// Uses the stored static context, not the one given to show; if that is not an Activity
		// the runnable is dropped and AssistantManager.onResume is not called.
		runOnUiThread(context, new Runnable() {
			@Override
			public void run() {
				Logger.info("onResume切换到Android主线程："+Thread.currentThread().getName()+","+Thread.currentThread().getId());
				AssistantManager.getInstance().onResume();
			}
		});

	}

	public void onPause() {
		DebugLog.logInfo(TAG_TIME, "onPause");
		Ut.logAssistantI(logTag, "onPause");
		Log.i("assistant", "onPause");
		AssistantManager.getInstance().onPause();
	}

	public void onStop() {
		DebugLog.logInfo(TAG_TIME, "onStop");
		Log.i("assistant", "onStop");
		Ut.logAssistantI(logTag, "onStop");
	}

	public void onDestroy() {
		DebugLog.logInfo(TAG_TIME, "onDestroy");
		// Resets USER_HIDE so it does not carry past this destroy.
		USER_HIDE = false;
		AssistantManager.getInstance().onDestroy();
	}


	public void exitApp() {
		AssistantManager.getInstance().exitApp();
	}

	public void logout(Context context) {
        Ut.logAssistantI(logTag, "logout");
        AssistantManager.getInstance().logout(context);
	}

	public void openDevLog(boolean isOpen) {
	}

	/**
	 * 更新小助手红点图标
	 * @param isShowRedTip true显示红点图标
	 */
	public void updateAssistantIcon(boolean isShowRedTip){
		Ut.logAssistantI("更新小助手红点图标：" + isShowRedTip);
		OcsStatusChecker.getInstance().setShowRedTip(isShowRedTip);
		// Records the flag first, then gives menu entry 2009 the red-tip image when true and the
		// plain one when false.
		if(isShowRedTip) {
			OcsStatusChecker.getInstance().setMenuIcon(2009, "assi_menu_ocs_tip.png");
		} else {
			OcsStatusChecker.getInstance().setMenuIcon(2009, "assi_menu_ocs.png");
		}

	}

	public Observable getObservable() {
		if(observable == null) {
			observable = new Observable(){
				@Override
				public void notifyObservers(Object data) {
					// java.util.Observable only notifies when its changed flag is set, so this
					// override sets it on every send; without it, observers would receive nothing.
					super.setChanged();
					super.notifyObservers(data);
				}
			};
		}
		return observable;
	}

	public void onNotifyChanged(Object objects) {
		// Precondition: objects is an Object[] whose first element is the header Bundle; actions
		// that read a payload expect a Bundle as the second element, and other shapes throw
		// ClassCastException.
		Object[] objs = (Object[]) objects;

		Bundle bundle = (Bundle) objs[0];
		String target = bundle.getString("to");
		Logger.debug(logTag, "on notify");
		// Only messages addressed to "assistant" or "all", in any letter case, are handled; a null
		// "to" is ignored.
		if(!"assistant".equalsIgnoreCase(target) && !"all".equalsIgnoreCase(target)) {
			return;
		}

		String action = bundle.getString("action");
		Logger.debug(logTag, action + "");
		if("bindUserSuccess".equalsIgnoreCase(action)) {
			Bundle info = (Bundle) objs[1];
			AssistantManager.getInstance().getParams().accessToken = (info.getString("access_token"));
			AssistantManager.getInstance().getParams().expiresIn = (info.getString("expires_in"));
		} else if("responseUser".equalsIgnoreCase(action)){
			Bundle info = (Bundle) objs[1];
			AssistantManager.getInstance().onResponseUser(info);
		} else if("responseAppInfo".equalsIgnoreCase(action)) {
			Bundle info = (Bundle) objs[1];
			AssistantManager.getInstance().onResponseAppInfo(info);
		} else if("test".equalsIgnoreCase(action)) {

		}else if("rollBack".equalsIgnoreCase(action)){
			LanguageUtils.rollback();
		}else if("updateAssistantIcon".equalsIgnoreCase(action)){
			Bundle info = (Bundle) objs[1];
			boolean isShowRedTip = info.getBoolean("isShowRedTip");
			getInstance().updateAssistantIcon(isShowRedTip);
		}
	}

	/**
	 * 通知观察者
	 * @param to 目标插件
	 * @param action 需要执行的方法
	 * @param info 需要传递的参数
	 * */
	public void notifyChanged(String to, String action, Object info) {
		Object data = buildBundle("assistant", to, action, info);
		Logger.debug(logTag, "send notify, " + action);
		getObservable().notifyObservers(data);
	}
	private Object buildBundle(String from, String to, String action, Object info) {
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		bundle.putString("to", to);
		bundle.putString("action", action);

		// The same two-element shape that onNotifyChanged unpacks, with "assistant" always named
		// as sender.
		return new Object[]{bundle, info};
	}

	public Object invokePlugin(Context context, final String action, final Object param){
		DebugLog.logInfo(TAG_TIME, "invokePlugin, " + action);
		Logger.info(logTag,"action = "+action+", params = "+param);
		// The dispatcher's result is returned to the caller as is.
		return ActionDispatcher.dispatch(context, action, param);
	}
    /**
     * 切换语言，成功后重新显示小助手。
     *
     * @param languageName 语言名
     * @return 是否切换成功
     */
    public boolean selectLanguage(String languageName) {
        // On success the managers are reset and show runs again with the stored context and the
        // last level given to show; on failure nothing is reset.
        boolean isSucceed = LanguageUtils.switchLanguage(languageName);
        if (isSucceed) {
            AssistantManager.getInstance().reset();
            UiManager.reset();
	        //用原来第一次初始化时level 重新加载
	        show(context,firstShowAssitRoleLevel);
        }
        return isSucceed;
    }

	public void runOnUiThread(Context context, Runnable runnable) {
		// Unlike ThreadUtil.runOnUiThread, this needs an Activity and drops the runnable
		// otherwise; Activity.runOnUiThread runs it at once when already on the UI thread.
		if(context == null || !(context instanceof  Activity)){
			Logger.error("传入的content为空，或者不是Activity Context");
			return;
		}
		((Activity) context).runOnUiThread(runnable);
	}


	public void setServerId(String serverId) {
	}
}

/*
 * Bridges a LayaAir game's script side to a native SDK (FNSDK) and to helper managers. Most entry
 * points take a JSON string from script, copy named fields into an FNParam and hand it to
 * FNSDK.invoke. Results go back through CallJS, which evaluates window.nativeCallJS with a
 * function name and a payload. initSDK reads mMainActivity, so that field must be set first; its
 * success callback registers the login listener and replays a login requested too early. The
 * static flags _sdkInit, _sdkLoginCall and isSwitching carry state between login, init and the
 * logout callback, while ad, voice and image calls are forwarded unchanged to singleton managers.
 */
package demo;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.laya.sdk.FNSDKLaya;
import com.lanvelor.fnsdk.lib.sdk.FNBack;
import com.lanvelor.fnsdk.lib.sdk.FNCode;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

import java.util.Iterator;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import layaair.game.conch.LayaConch5;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread made the
	 * call.
	 */
	public static  Handler m_Handler = new Handler(Looper.getMainLooper());
	/**
	 * Static and null until assigned; it is passed to the SDK at init and used for opening URLs
	 * and reading the network name.
	 */
	public static demo.MainActivity  mMainActivity = null;
	/**
	 * Set by switchUser only when the SDK has logout but no switchUser. The logout callback (code
	 * 5) then starts a new login instead of telling script, and clears it.
	 */
	public static boolean isSwitching = false;
	/**
	 * Becomes true once the init callback reports ret 1; login() checks it to decide between
	 * sending and deferring.
	 */
	public static boolean _sdkInit = false;
	/**
	 * Records a login that script asked for before init finished; the init callback replays it
	 * once and then clears it.
	 */
	public static boolean _sdkLoginCall = false;

	/**
	 * JS调用Java 示例
	 * @param data
	 */
	public static void showTips(final String data){
		// Posting moves the dialog call onto the main thread.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity.mSplashDialog.showTips(data);

				//Java主动调用JS指定方法示例
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("value", "test11111111111111111111!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Replies to the script function testAsyncCallback through ExportJavaFunction
				// rather than CallJS, with a fixed test payload.
				ExportJavaFunction.CallBackToJS(SdkManager.class, "testAsyncCallback",jsonObject.toString());
			}
		});
	}

	/**
	 * JS调用Java 示例
	 * @param data
	 */
	public static void testAsyncCallback(final String data){
		try {
			// A parse failure only prints the trace; the reply below is still posted.
			JSONObject jsonObject = new JSONObject(data);
			Log.d("JSBridge", "java: " +jsonObject.getString("value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_Handler.post(new Runnable() {
			@Override
			public void run() {

				//回调的方式
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("value", "Hello JS!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ExportJavaFunction.CallBackToJS(SdkManager.class, "testAsyncCallback", jsonObject.toString());
			}
		});
	}

	/**
	 * Shared shape of the log* methods: parse, copy required string fields, invoke the SDK event
	 * of the same name. getString throws JSONException on a missing key, so one absent field makes
	 * the method return without sending the event.
	 */
	public static void logLoginFinish(final String data) {
		Log.i("fytest", "@JAVA: fyprint===logLoginFinish===111111111");
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
			FNParam param = new FNParam();
			param.put("uid", jsonData.getString("uid"));
			param.put("userName", jsonData.getString("userName"));
			Log.i("fytest", "@JAVA: fyprint===logLoginFinish===222222222222");
			// Reached only when both uid and userName were present.
			FNSDK.invoke("logLoginFinish", param);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	public static void logSelectServer(final String data) {
		Log.i("fytest", "@JAVA: fyprint===logSelectServer===111111111");
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
			FNParam param = new FNParam();
			param.put("userName", jsonData.getString("userName"));
			param.put("roleId", jsonData.getString("roleId"));
			param.put("roleLevel", jsonData.getString("roleLevel"));
			param.put("serverId", jsonData.getString("serverId"));
			Log.i("fytest", "@JAVA: fyprint===logSelectServer===2222222222222");
			FNSDK.invoke("logSelectServer", param);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

	}

	public static void logCreateRole(final String data) {
		Log.i("fytest", "@JAVA: fyprint===logCreateRole===111111111");
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
			FNParam param = new FNParam();
			param.put("roleId", jsonData.getString("roleId"));
			param.put("roleName", jsonData.getString("roleName"));
			param.put("serverId", jsonData.getString("serverId"));
			param.put("serverName", jsonData.getString("serverName"));
			Log.i("fytest", "@JAVA: fyprint===logCreateRole===22222222222222");
			FNSDK.invoke("logCreateRole", param);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

	}

	public static void logRoleLevel(final String data) {
		Log.i("fytest", "@JAVA: fyprint===logRoleLevel===1111111111111");
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
			FNParam param = new FNParam();
			param.put("roleLevel", jsonData.getString("roleLevel"));
			param.put("serverId", jsonData.getString("serverId"));
			Log.i("fytest", "@JAVA: fyprint===logRoleLevel===22222222222222");
			FNSDK.invoke("logRoleLevel", param);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

	}

	public static void logEnterGame(final String data) {
		Log.i("fytest", "@JAVA: fyprint===logEnterGame===1111111111111");
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
			FNParam param = new FNParam();
			// All six fields are required; any one missing skips the event.
			param.put("uid", jsonData.getString("uid"));		
			param.put("roleId", jsonData.getString("roleId"));
			param.put("roleName", jsonData.getString("roleName"));
			param.put("roleLevel", jsonData.getString("roleLevel"));
			param.put("serverId", jsonData.getString("serverId"));
			param.put("serverName", jsonData.getString("serverName"));
			Log.i("fytest", "@JAVA: fyprint===logEnterGame===22222222222222");
			FNSDK.invoke("logEnterGame", param);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Only eventName is forwarded; any other keys in the JSON are ignored.
	 */
	public static void tlogEvent(final String data){
		Log.i("fytest", "@JAVA: fyprint===tlogEvent===1111111111111");
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
			FNParam param = new FNParam();
			param.put("eventName", jsonData.getString("eventName"));
			Log.i("fytest", "@JAVA: fyprint===tlogEvent===22222222222222");
			FNSDK.invoke("tlogEvent", param);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	public static void initSDK() {
		FNParam param = new FNParam();
		// The activity is passed as an object parameter rather than a string.
		param.putObj("activity",mMainActivity);
		FNSDKLaya.init(param,new FNBack(){
			@Override
			public void onBack(int ret, String msg, FNParam param) {
				// Only ret 1 counts as success. On any other code the flags stay as they are, so a
				// pending login stays pending and login() keeps deferring.
				if(ret==1){
					Log.i("fytest", "初始化成功");
					_sdkInit = true;
					// The listener is registered before the replayed login so that login's result
					// reaches script.
					setCallbackLoginState();
					if (_sdkLoginCall) {
						login();
					}
					_sdkLoginCall = false;
				}else{
					Log.i("fytest", "初始化失败");	
				}				
			}
		});
		// Sent straight after the init request, without waiting for its callback.
		FNSDK.invoke("adaptCutout");
	}

	/**
	 * fun becomes a quoted JS string while param is inserted raw, so it must already be a JS
	 * expression. For example, CallJS("exitApp", "{\"code\":2}") runs
	 * window.nativeCallJS("exitApp",{"code":2}).
	 */
	public static void CallJS(String fun,String param) {
		fun = "\"" + fun + "\"";
		String jsText = "window.nativeCallJS(" + fun + "," + param + ")";
		Log.d("JSBridge", "callToJs:" + jsText);
		ConchJNI.RunJS(jsText);
	}

	public static void setCallbackLoginState() {
		FNParam param = new FNParam();
		FNSDK.invoke("setCallbackLoginState", param, new FNBack() {
			@Override
			public void onBack(int code, String msg, FNParam param) {
				// Codes handled: 1 success, -1 failure, -2 cancel, 5 logout, 3 account switch; any
				// other code is ignored.
				switch (code) {
				// 登录成功
				case 1: {
					String uid = param.get("uid");
					String name = param.get("name");
					String ext = param.get("ext");

					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("uid", uid);
						jsonData.put("name", name);
						jsonData.put("ext", ext);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("fytest", "@JAVA: fyprint====onLoginSucceed==" + jsonData.toString());
					CallJS("SdkLoginBack",jsonData.toString() );
				}

				break;
				// 登录失败
				case -1: {

					// A null message becomes the text "null", so ext always holds a string in the
					// failure payload.
					if(msg==null){
						msg ="null";
					}
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("name", "");
						jsonData.put("uid", "");
						jsonData.put("ext", msg);
						// errorMsg "1" marks failure and "2" marks cancel. Success and switch
						// payloads have no errorMsg key, so script can tell the cases apart by its
						// presence.
						jsonData.put("errorMsg", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("fytest", "@JAVA: fyprint===onLoginFailed===" + jsonData.toString());
					CallJS("SdkLoginBack", jsonData.toString());


				}

				break;
				// 取消登录
				case -2: {

					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("name", "");
						jsonData.put("uid", "");
						jsonData.put("ext", "");
						jsonData.put("errorMsg", "2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("fytest", "@JAVA: fyprint===onLoginCancel===" + jsonData.toString());

					CallJS("SdkLoginBack", jsonData.toString());

				}

				break;
				// 登出
				case 5: {

					// A logout caused by switchUser starts a fresh login instead of reporting a
					// logout to script.
					if(isSwitching) {
						// Calls the SDK directly rather than login(), so the _sdkInit check is
						// skipped.
						FNSDK.invoke("login");
						isSwitching = false;
					}else {
						Log.i("fytest", "@JAVA: fyprint===onLogout===");
						CallJS("SdkLogoutBack", "");
					}
				}

				break;
				// 切换账号
				case 3: {
					String uid = param.get("uid");
					String name = param.get("name");
					String ext = param.get("ext");

					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("uid", uid);
						jsonData.put("name", name);
						jsonData.put("ext", ext);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("fytest", "@JAVA: fyprint===onSwitchUser===" + jsonData.toString());
					CallJS("SdkSwitchBack", jsonData.toString());

				}

				break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * Before init completes the request is only remembered; initSDK's success callback sends it.
	 */
	public static void login() {
		Log.i("fytest", "@JAVA: fyprint===login===");
		if (_sdkInit) {
			_sdkLoginCall = false;
			FNSDK.invoke("login");
		}else{
			_sdkLoginCall = true;
		}

	}

	public static void setOauthData(String data) {
		FNParam param = new FNParam();
		param.put("oauthData", data);
		FNSDK.invoke("setOauthData", param);
	}

	/**
	 * An instance method, unlike the rest. It is true when either path that switchUser can take is
	 * available.
	 */
	public boolean hasSwitchUserApi() {
		if(FNSDK.isSupport("switchUser") || FNSDK.isSupport("logout")) {
			return true;
		}
		return false;
	}
	
	public static void switchUser() {
		// The SDK's own switchUser is preferred. The fallback is logout with isSwitching set, so
		// callback case 5 logs in again. With neither supported nothing happens.
		if(FNSDK.isSupport("switchUser")) {
			FNSDK.invoke("switchUser");
		}else if(FNSDK.isSupport("logout")) {
			isSwitching = true;
			FNSDK.invoke("logout");
		}
	}

	public static void logout() {
		if (FNSDK.isSupport("logout")) {
			FNSDK.invoke("logout");
		}
	}

	public static void pay(String data) {
		FNParam param = new FNParam();
		JSONObject jsonDATA;
		// On a missing field the catch only prints, and pay is still invoked with the fields put
		// before that one.
		try {
			jsonDATA = new JSONObject(data);
			param.put("price", jsonDATA.getString("price"));
			param.put("productId", jsonDATA.getString("productId"));
			param.put("productName", jsonDATA.getString("productName"));
			param.put("productDesc", jsonDATA.getString("productDesc"));
			param.put("productCount", jsonDATA.getString("productCount"));
			param.put("rate", jsonDATA.getString("rate"));
			param.put("coinName", jsonDATA.getString("coinName"));
			param.put("callbackInfo", jsonDATA.getString("callbackInfo"));
			param.put("uid", jsonDATA.getString("uid"));
			param.put("serverId", jsonDATA.getString("serverId"));
			param.put("roleId", jsonDATA.getString("roleId"));
			param.put("roleName", jsonDATA.getString("roleName"));
			param.put("roleLevel", jsonDATA.getString("roleLevel"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FNSDK.invoke("pay", param, new FNBack() {
			@Override
			public void onBack(int code, String msg, FNParam param) {
				// The result of isSucc is discarded; script gets no reply about the payment.
				FNCode.isSucc(code);
			}
		});

	}

	public static void logPayFinish(String data) {
		FNParam param = new FNParam();
		JSONObject jsonDATA;
		try {
			jsonDATA = new JSONObject(data);
			param.put("price", jsonDATA.getString("price"));
			param.put("productId", jsonDATA.getString("productId"));
			param.put("productName", jsonDATA.getString("productName"));
			param.put("productDesc", jsonDATA.getString("productDesc"));
			param.put("productCount", jsonDATA.getString("productCount"));
			param.put("rate", jsonDATA.getString("rate"));
			param.put("coinName", jsonDATA.getString("coinName"));
			param.put("callbackInfo", jsonDATA.getString("callbackInfo"));
			param.put("uid", jsonDATA.getString("uid"));
			param.put("serverId", jsonDATA.getString("serverId"));
			param.put("roleId", jsonDATA.getString("roleId"));
			param.put("roleName", jsonDATA.getString("roleName"));
			param.put("roleLevel", jsonDATA.getString("roleLevel"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole product FNParam is nested as one object under a single key.
		FNParam logParam = new FNParam();
		logParam.putObj("param_pay_productinfo", param);
		FNSDK.invoke("func_logPayFinish", logParam);
	}

	public static void showExitDialog() {
		FNParam param = new FNParam();
		FNSDK.invoke("showExitDialog", param, new FNBack() {
			@Override
			public void onBack(int code, String msg,
							   FNParam param) {
				// Code 2 is passed to script as exitApp with the code, and code 1 releases the SDK
				// and ends the process. Other codes do nothing.
				if(code == 2)
				{
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("code", code);
					} catch (Exception e) {
						e.printStackTrace();
					}
					CallJS("exitApp", jsonData.toString());
					
				}else if (code == 1)
				{
					release();
				}
			}
		});
	}

	public static void release() {
		FNParam param = new FNParam();
		FNSDK.invoke("release", param, new FNBack() {
			@Override
			public void onBack(int code, String msg,
							   FNParam param) {
				// The process is killed whatever code the release reports.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/**
	 * Runs on the UI thread. The resolveActivity check skips the launch when no installed app can
	 * handle the URI.
	 */
	public void openURL(final String url) {
		mMainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				if (browserIntent.resolveActivity(mMainActivity.getPackageManager()) != null) {
					mMainActivity.startActivity(browserIntent);
				}
			}
		});
	}

	/**
	 * Sends the result to script as getPlatformInfoBack instead of returning it. If one getter
	 * throws, later keys are left out but the partial object is still sent.
	 */
	public static void getPlatformInfo() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("DeviceId", FNInfo.getValue("hwdeviceId"));
			jsonData.put("DeviceName", FNInfo.getDeviceName());
			jsonData.put("DeviceType", FNInfo.getDeviceType());
			jsonData.put("FNChannel",FNInfo.getFNChannel());
			jsonData.put("fngid",FNInfo.getFNGid());
			jsonData.put("fnpid",FNInfo.getFNPid());
			jsonData.put("fnptag",FNInfo.getFNPTag());
			jsonData.put("NetworkName",FNInfo.getNetworkName(mMainActivity));
			jsonData.put("RawFNPid",FNInfo.getRawFNPid());
			jsonData.put("RawFNPTag",FNInfo.getRawFNPTag());
			jsonData.put("SYChannel",FNInfo.getSYChannel());
		}catch(Exception e){
			e.printStackTrace();
		}
		CallJS("getPlatformInfoBack", jsonData.toString());
	}

	/**
	 * These ad calls pass the raw JSON string straight to AdManager's singleton.
	 */
	public static void hasLoadedVideo(String data){
		AdManager.instance.hasLoadedVideo(data);
	}

	public static void loadVideoAD(String data){
		AdManager.instance.loadVideoAD(data);
	}

	public static void showVideoAD(String data){
		AdManager.instance.showVideoAD(data);
	}

	public static void initAd(){
		AdManager.instance.initAd();
	}

	/**
	 * 设置录音事件回调
	 */
	public static void setCallbackRecordVoice(){
		VoiceManager.instance.setCallbackRecordVoice();
	}

	/**
	 * 开始录音
	 * @param data
	 */
	public static void startRecordVoice(String data){
		VoiceManager.instance.startRecordVoice(data);
	}

	/**
	 * 结束录音
	 */
	public static void finishRecordVoice(){
		VoiceManager.instance.finishRecordVoice();
	}

	/**
	 * 清除平台录音文件
	 */
	public static void cleanVoiceFiles(){
		VoiceManager.instance.cleanVoiceFiles();
	}

	/**
	 * 监听播放语音事件是否完成
	 */
	public static void setCallbackPlayVoice(){
		VoiceManager.instance.setCallbackPlayVoice();
	}

	/**
	 * 开始播放语音
	 * @param data
	 */
	public static void startPlayVoice(String data){
		VoiceManager.instance.startPlayVoice(data);
	}

	/**
	 * 停止播放语音
	 */
	public static void stopPlayVoice(){
		VoiceManager.instance.stopPlayVoice();
	}

	/**
	 * Maps to uploadMP3 on the voice manager.
	 */
	public static void uploadVoice(){
		VoiceManager.instance.uploadMP3();
	}

	public static void downloadVoice(String data){
		VoiceManager.instance.downloadMP3(data);
	}

	public static void selectSystemImg(String data){
		TouxiangManager.instance.selectSystemImg(data);
	}

	public static void takePhoto(String data){
		TouxiangManager.instance.takePhoto(data);
	}

	/**
	 * Without SDK support this does nothing and reports nothing.
	 */
	public static void reboot(){
		if(FNSDK.isSupport("reboot")){
			FNSDK.invoke("reboot");
		}
	}

	/************* callJava ***********************/
	public static void callJava(String actionName) {
		// An empty string means the action is sent with no parameters.
		callJava(actionName,"");
	}
	/**
	 * Generic pass-through: each top-level JSON key is copied as a string parameter, and the
	 * action is sent only if the SDK reports support for it.
	 */
	public static void callJava(String actionName,String jsonStr) {
		FNParam param = new FNParam();
		if(FNSDK.isSupport(actionName))
		{
			try {
				// Empty input skips parsing. A parse error stops the copying, but the action is
				// still invoked with the keys copied so far.
				if (!jsonStr.isEmpty()) {
					JSONObject jsonObject = new JSONObject(jsonStr);
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = jsonObject.getString(key);
						param.put(key, value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FNSDK.invoke(actionName,param);
		}else{
			// An unsupported action is only logged; script gets no reply.
			Log.e("JSBridge","calljava>不支持：" +actionName);
		}
	}

	public static void layaLog(String msg){
		Log.i("layaLog",msg);
	}

	/**
	 * Reports the public DCIM directory to script as PhotoSavePath through getSavePathBack; if
	 * anything throws, nothing is sent.
	 */
	public static void getSavePath(){
		String Path = "";
		try {
			java.io.File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			Path = sdCardDir.getPath();
			Log.i("PhotoSavePath+++++++",Path);
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("PhotoSavePath",Path);
			}catch (JSONException e) {
				e.printStackTrace();
			}
			CallJS("getSavePathBack", jsonData.toString());
		}catch(Exception e) {
			Log.e("JSBridge","PhotoSavePath>不支持：" );
			e.printStackTrace();
		}
	}

	public static void showCustomPreview(String state){
		// A case-sensitive prefix test: "on" or "one" turn the preview on, while "On", "off" or ""
		// turn it off.
		if(state.startsWith("on")){
			LayaConch5.showCustomPreview = true;
		}else{
			LayaConch5.showCustomPreview = false;
		}
	}
}

/*
 * Holds the single IronSource entry point, which forwards rewarded-video ad calls and activity
 * resume and pause to an IronsourceAdImpl only while isAvailable() holds. That gate combines
 * whether the ad library reported itself present at construction with the enabled flags of the
 * sdkInfo inherited from BaseThirdSdk. When the gate fails, calls do nothing and availability
 * reads false.
 */
package com.welvaren.third.ironsource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.third.ironsource.core.IronsourceAdImpl;
import com.welvaren.utils.Ut;

/**
 * IronSource的SDK入口类
 */
public class IronsourceEntry extends BaseThirdSdk {
	//----------------------------------单例-----------------------------------------------
	private static IronsourceEntry instance;
	/**
	 * Lazily creates the instance with a second null check inside the lock, so threads racing
	 * through the first call build only one.
	 */
	public static IronsourceEntry getInstance() {
		if (instance == null) {
			synchronized (IronsourceEntry.class) {
				if(instance == null){
					instance = new IronsourceEntry();
				}
			}
		}
		return instance;
	}
	private IronsourceEntry(){
	}
	//----------------------------------广告相关-----------------------------------------------
	private final IronsourceAdImpl adImpl = new IronsourceAdImpl();
	/**
	 * 广告sdk是否可用
	 */
	private final boolean adAvailable;
	//----------------------------------广告相关-----------------------------------------------

	{
		// Runs after adImpl's initializer because instance initializers run in source order, so
		// adImpl is already set here; the library check happens once per instance.
		adAvailable = adImpl.hasLib();
	}

	@Override
	public boolean hasLibs() {
		return true;
	}

	@Override
	public void init(Context context) {
		if (sdkInfo == null){
			Ut.logCommonE("IronsourceEntry", "请检查第三方SDK清单是否有加入IronSource SDK");
		}
	}

    @Override
    public void release(){

    }

	public void initAdvertise(Activity activity){
	    if(isAvailable()){
			// The ad implementation is initialized with null params and a null callback; success
			// or failure is only logged.
			if (adImpl.init(activity, null, null)){
				Ut.logCommonI("IronsourceEntry", "ironsource初始化成功");
			}else{
				Ut.logCommonI("IronsourceEntry", "ironsource初始化失败");
			}
		}
	}

	public boolean isRewardedVideoAvailable(){
    	if(isAvailable()){
    		return adImpl.isRewardedVideoAvailable();
		}
    	return false;
	}

	public void showRewardedVideoAd(String placementName, String positionId, ResultCallback callback){
    	if(isAvailable()){
    		// When unavailable, the ad is not shown and the callback is never called.
    		adImpl.showRewardedVideoAd(placementName, positionId, callback);
		}
	}

	public void onResume(){
    	if(isAvailable()){
    		adImpl.onResume();
		}
	}

	public void onPause(){
    	if(isAvailable()){
    		adImpl.onPause();
		}
	}

	private boolean isAvailable(){
		// Off when IronSource is not in the SDK list (sdkInfo null).
		return adAvailable && sdkInfo != null && sdkInfo.enabled && ((IronsourceSdkInfo)sdkInfo).adEnabled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {

	}

}

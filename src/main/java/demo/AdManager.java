/*
 * Sends ad requests to the SsjjFNSDK singleton, with one named SDK function per method. Each
 * method first asks the SDK whether its function is supported and does nothing otherwise. start
 * must run before the others, because _app is passed to every invoke. hasLoadedVideo goes on to
 * showVideoAD when the SDK reports code 0. showVideoAD makes its call on the UI thread and sends
 * the result to script code through SdkManager.CallJS.
 */
package demo;

import android.util.Log;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

public class AdManager {

	public static AdManager instance = new AdManager();
	
	private MainActivity _app;
	
	public void start(MainActivity app)
	{
		// Nothing checks for a missing app, so calling another method first passes null to the
		// SDK, or throws at runOnUiThread.
		_app = app;
	}
	
	
	/**
	 * 初始化广告
	 */
	public void initAd()
	{
		// An unsupported function is skipped silently, with no callback or log.
		if(SsjjFNSDK.getInstance().isSurportFunc("fnadv_initAD"))
		{
			SsjjFNParams params = new SsjjFNParams();
			SsjjFNSDK.getInstance().invoke(_app, "fnadv_initAD", params, new SsjjFNListener() {
				
				@Override
				public void onCallback(int code, String msg, SsjjFNParams params) {
					
				}
			});
		}
	}
	
	/**
	 * 检查激励视频是否已加载，加载完成则播放
	 * 
	 * @param adUnitId 广告位ID
	 */
	public void hasLoadedVideo(final String adUnitId)
	{
		boolean supported = SsjjFNSDK.getInstance().isSurportFunc("fnadv_hasLoadedVideo");
		Log.i("fytest", "激励视频加载");
		if(supported)
		{

			Log.i("fytest", "激励视频加载22222222222222222");
			SsjjFNParams params = new SsjjFNParams();
			params.put("AdUnitID", adUnitId);
			SsjjFNSDK.getInstance().invoke(_app, "fnadv_hasLoadedVideo", params , new SsjjFNListener() {
				
				@Override
				public void onCallback(int code, String msg, SsjjFNParams params) {
					// Code 0 means the video is ready, and it is shown at once, so one call here
					// both checks and plays. Any other code is only logged.
					if(code == 0)
					{
						Log.i("fytest", "激励视频加载完成" + adUnitId);
						showVideoAD(adUnitId);
					}
					else
					{
						Log.i("fytest", "视频加载未完成" + msg);
					}
				}
			});
		}
	}
	
	/**
	 * 请求激励视频广告
	 * 
	 * @param unitId 广告位ID
	 */
	public void loadVideoAD(String unitId)
	{
		if(SsjjFNSDK.getInstance().isSurportFunc("fnadv_loadVideoAD"))
		{
			SsjjFNParams params = new SsjjFNParams();
			params.put("AdUnitID", unitId);
			SsjjFNSDK.getInstance().invoke(_app, "fnadv_loadVideoAD", params, new SsjjFNListener() {
				
				@Override
				public void onCallback(int code, String msg, SsjjFNParams params) {
					
				}
			});
		}
	}
	
	/**
	 * 显示激励视频广告
	 * @param unitId 广告位ID
	 */
	public void showVideoAD(String unitId)
	{
		if(SsjjFNSDK.getInstance().isSurportFunc("fnadv_showVideoAD"))
		{
			// 跳转到主线程执行
			_app.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					SsjjFNParams params = new SsjjFNParams();
					params.put("AdUnitID", unitId);
					params.put("AdPlacementId", "自定义placement");
					SsjjFNSDK.getInstance().invoke(_app, "fnadv_showVideoAD", params, new SsjjFNListener() {
						
						@Override
						public void onCallback(int code, String msg, SsjjFNParams params) {
							// The script side receives PlayVideoBack with "1" for code 0 and "0"
							// for any other code.
							if(code == 0)
							{
								Log.i("fytest", "播放视频完成");
								SdkManager.CallJS("PlayVideoBack","1");
							}
							else
							{
								SdkManager.CallJS("PlayVideoBack","0");
								Log.i("fytest", "播放视频完成" + msg);
							}
						}
					});
					
					
				}
			});

		}
	}

}

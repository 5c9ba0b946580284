/*
 * Shows a share-and-like dialog where a player can share to Facebook or VK, open a Facebook page
 * or join a VK group, and earns a reward only when the last share on that network fell on an
 * earlier day. share() asks the server for the last share times and its clock. If the request
 * fails or the reply cannot be parsed, it uses times saved in local preferences instead; either
 * path builds a ShareTimeRecord and opens the dialog. The dialog's share callbacks run the day
 * check, report an eligible share to the server, save the local time and notify the listener held
 * in static state. All state is static, so one dialog reference and one pending status request
 * exist at a time.
 */
package com.welvaren.base.plugin.base.extension.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.extension.share.model.ShareInfo;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.model.ShareContent;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.third.vk.VkEntry;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;
import com.welvaren.utils.http.core.error.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAndLike {
	/**
	 * Set by showShareDialog and read by the dialog's share callbacks and rewardIfEligible; the
	 * public shareToFacebook and shareToVk overloads use their own listener instead.
	 */
	private static SsjjHaiWaiListener listener;
	/**
	 * True from just before the status request is sent until one of its callbacks runs; while set,
	 * requestShareTimes drops new share calls.
	 */
	private static boolean requesting;

	/**
	 * Last share time per network plus the reference current time used for the day check; a zero
	 * share time means no share is recorded.
	 */
	public static class ShareTimeRecord {
		public long fbShareTime;
		public long vkShareTime;
		public long serverTime;

		/**
		 * Fills this record and returns it only for a reply with code 0; returns null for a null
		 * body, a non-zero code or any parse error, since org.json getString and getInt throw on
		 * missing keys and the exception is caught here.
		 */
		public ShareTimeRecord parseResponse(String body) {
			if (body != null) {
				try {
					JSONObject response = new JSONObject(body);
					int code = response.getInt("code");
					if (code == 0) {
						JSONObject result = response.getJSONObject("result");
						fbShareTime = result.getString("fb_share") != null ? Long.valueOf(result.getString("fb_share")) : 0;
						vkShareTime = result.getString("vk_share") != null ? Long.valueOf(result.getString("vk_share")) : 0;
						serverTime = result.getInt("time");
						Ut.logBaseI(TAG, "fbShareTime:"+fbShareTime);
						Ut.logBaseI(TAG, "vkShareTime:"+vkShareTime);
						Ut.logBaseI(TAG, "serverCurrentTime:"+serverTime);
						return this;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	/**
	 * Role and server of the current share call; both status requests send them, and they form
	 * part of the local preference key.
	 */
	private static String roleId;
	private static String serverId;
	private static final String TAG = "ShareAndLike";
	/**
	 * Context that rewardIfEligible uses to save the share time; share and showShareDialog each
	 * replace it.
	 */
	private static Activity activity;
	private static ShareInfo defaultInfo;
	/**
	 * Current dialog; dismissDialog sets it to null so the showing check in share passes again.
	 */
	private static ShareAndLikeDialog dialog;
	

	public static void loadDefaultInfo(){
		defaultInfo = ShareInfo.load();
	}
	
	public static void share(Activity context,SsjjHaiWaiParams shareInfo,int sharePoint,String roleId,String serverId,SsjjHaiWaiListener listener) {
		activity = context;
		// A null params object falls back to the info from loadDefaultInfo, which stays null if
		// that method was never called.
		ShareInfo info = shareInfo == null ? defaultInfo : ShareInfo.fromParams(shareInfo);
		if(dialog != null && dialog.isShowing()){
			Ut.logBaseI(TAG, "分享窗口正在显示...");
			return;
		}
		// Stored before the request because fetchShareStatus and buildShareTimeKey read these
		// statics.
		ShareAndLike.roleId = roleId;
		ShareAndLike.serverId = serverId;
		requestShareTimes(context, info,sharePoint,listener);
	}
	
	private static void requestShareTimes(final Activity context,final ShareInfo shareInfo,final int sharePoint,final SsjjHaiWaiListener listener){
		// A call made while a request is pending is dropped without calling the listener.
		if(!requesting){
			fetchShareStatus(new HttpCallback(){
				@Override
				public void onSuccess(HttpResponse response) {
					Ut.logBaseI(TAG, "获取后台数据成功:"+response.getBody());
					ShareTimeRecord shareTime = new ShareTimeRecord().parseResponse(response.getBody());
					if(shareTime != null){
						showShareDialog(context, shareInfo,sharePoint,shareTime,listener);
					}else {
						Ut.logBaseE(TAG, "服务器下发信息解析错误...");
						shareWithLocalTime(context,shareInfo,sharePoint,listener);
					}
					// Both outcomes reset the flag; without this, every later share call would be
					// ignored.
					requesting = false;
				}

				@Override
				public void onFailure(HttpError error) {
					Ut.logBaseE(TAG, "获取后台分享时间失败，使用本地时间,msg:"+error.getMessage());
					shareWithLocalTime(context,shareInfo,sharePoint,listener);
					requesting = false;
				}
			});
		} 
	}

	public static void shareToFacebook(Activity context,SsjjHaiWaiParams params,final SsjjHaiWaiListener listener){
		ShareInfo info = params == null ? defaultInfo : ShareInfo.fromParams(params);
		// Maps the third-party result to the listener convention, 0 on success and 1 on any
		// failure, with no day check or reward.
		shareToFacebook(context, info,new ResultCallback() {
			@Override
			public void onCallback(int error_code, String msg, ThirdParams result) {
				if(error_code == 0){
					Ut.logBaseI(TAG, "FB分享成功");
					listener.onCallback(0, "facebook share successful", null);
				}else {
					Ut.logBaseE(TAG, "FB分享失败...");
					listener.onCallback(1, "facebook share failed", null);
				}
			}
		});
	}
	
	/**
	 * Facebook gets only the link and image; the quote and VK fields of ShareInfo are not used
	 * here.
	 */
	public static void shareToFacebook(Activity context,ShareInfo shareInfo,ResultCallback callback){
		ShareContent options = new ShareContent();
		options.link = shareInfo.fbLink;
		options.imagePath = shareInfo.fbImageUrl;
		FacebookEntry.getInstance().shareToFB(context, options,callback);
	}
	
	private static void joinVkGroup(Activity context,Integer groupId,String groupName,ResultCallback callback){
		VkEntry.getInstance().joinGroup(context, groupId, groupName, null);
	}
	
	public static void shareToVk(Activity context,SsjjHaiWaiParams params,final SsjjHaiWaiListener listener){
		ShareInfo info = params == null ? defaultInfo : ShareInfo.fromParams(params);
		shareToVk(context, info,new ResultCallback() {
			public void onCallback(int error_code, String msg, ThirdParams result) {
				if(error_code == 0){
					Ut.logBaseI(TAG, "VK分享成功");
					listener.onCallback(0, "vk share successful", null);
				}else {
					Ut.logBaseE(TAG, "VK分享失败...");
					listener.onCallback(1, "vk share failed", null);
				}
			}
		});
	}
	
	public static void shareToVk(Activity context,ShareInfo shareInfo,final ResultCallback callback){
		ShareContent options = new ShareContent();
		options.link = shareInfo.link;
		options.text = shareInfo.quote;
		options.imageUrl = shareInfo.vkImageUrl;
		options.linkTitle = shareInfo.vkCaption;
		// Passes VK's own error message through on failure, and accepts a null callback.
		VkEntry.getInstance().shareToVK(context, options,new ResultCallback() {
			public void onCallback(int error_code, String msg, ThirdParams result) {
				if(error_code == 0){
					if(callback != null){
						callback.onCallback(0, "vk share successful", null);
					}
				}else {
					if(callback != null){
						callback.onCallback(1, msg, null);
					}
				}
			}
		});
	}
	
	public static void openFacebookPage(Activity context,String nativeUrl,String pageUrl) {
		try {
			// Tries the native Facebook app first; if starting the intent throws, for example
			// because no app handles the fb scheme, the page URL opens in an in-app web dialog.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + nativeUrl));
			context.startActivity(intent);
		} catch (Exception e) {
			WebDialog dialog = new WebDialog(context, pageUrl, null);
			dialog.show(BaseLanguageUtils.getValue("Facebook點讚"));
			return;
		}
	}

	private static void fetchShareStatus(HttpCallback callback) {
		// The status request carries the common headers and params plus the server, role and the
		// user's access token.
		RequestInfo info = AppInfo.getInstance().getCommonHttpRequestInfo("");
		HttpRequest request = new HttpRequest.HttpRequestBuilder()
				.method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sSocialStatusUrl)
				.headers(info.getHeaders())
				.params(info.getParams())
				.param("server_id", serverId)
				.param("role_id", roleId)
				.param("oauth_token", SdkManager.getInstance().getUserInfo().access_token)
				.build();
		// Set just before execute; the callbacks built in requestShareTimes clear it.
		requesting = true;
		HttpHelper.getInstance().execute(request, callback);
	}
	
	private static void shareWithLocalTime(Activity context,ShareInfo shareInfo,int sharePoint,SsjjHaiWaiListener listener){
		Ut.logBaseI(TAG, "根据本地时间判断是否启用FB分享...");
		// saveShareTime writes these values as epoch seconds under a key for this client, server
		// and role; a missing value counts as never shared.
		String fbTime = loadShareTime(context, "fb_shared");
		String vkTime = loadShareTime(context, "vk_shared");
		long fbShareTime = 0;
		long vkShareTime = 0;
		fbShareTime = fbTime != null ? Long.parseLong(fbTime) : 0;
		vkShareTime = vkTime != null ? Long.parseLong(vkTime) : 0;
		// The device clock in seconds stands in for the server time, so changing the device clock
		// shifts the day check.
		long systemTime = System.currentTimeMillis()/1000;
		ShareTimeRecord shareTime = new ShareTimeRecord();
		shareTime.fbShareTime = fbShareTime;
		shareTime.vkShareTime = vkShareTime;
		shareTime.serverTime = systemTime;
		showShareDialog(context, shareInfo,sharePoint,shareTime,listener);
	}
	
	private static void showShareDialog(final Activity context,final ShareInfo shareInfo,int sharePoint,final ShareTimeRecord shareTime,SsjjHaiWaiListener listener){
		ShareAndLike.listener = listener;
		ShareAndLike.activity = context;
		// Each call builds a new dialog and replaces the reference; share has already stopped if
		// an older dialog is showing.
		dialog = new ShareAndLikeDialog(context,shareInfo,sharePoint);
		dialog.setOnFacebookPageClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(shareInfo != null){
					openFacebookPage(context, shareInfo.pageId, shareInfo.pageUrl);
					dismissDialog();
				}
			}});
		
		dialog.setOnVkGroupClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareInfo != null) {
					// Unlike the Facebook page button, joining a VK group leaves the dialog open.
					joinVkGroup(context, shareInfo.groupId, shareInfo.groupName, null);
				}
			}
		});
		
		// Each callback keeps the record built for this dialog, so the day check compares against
		// the times known when the dialog opened, not the moment of sharing.
		dialog.setVkShareCallback(new VkShareCallback(shareTime));
		dialog.setFacebookShareCallback(new FbShareCallback(shareTime));
		if(!dialog.isShowing()){
			dialog.show();
		}else {
			Ut.logBaseI("mDialog正在显示");
		}
	}
	
	private static class FbShareCallback implements ResultCallback{
		private ShareTimeRecord shareTime;
		
		FbShareCallback(ShareTimeRecord shareTime){
			this.shareTime = shareTime;
		}
		@Override
		public void onCallback(int error_code, String msg, ThirdParams result) {
			if(error_code == 0){
				Ut.logBaseI(TAG, "FB分享成功");
				rewardIfEligible("fb_shared",this.shareTime);
			}else {
				Ut.logBaseE(TAG, "FB分享失败...");
				SsjjHaiWaiParams info = new SsjjHaiWaiParams();
				info.add("type_shared", "fb_shared");
				info.add("msg", "0");
				// msg 0 marks a failed share, while msg 1 in rewardIfEligible marks a share that
				// succeeded without a reward.
				listener.onCallback(1, "FB分享失敗", info);
				dismissDialog();
			}
		}
	}
	
	// True when both dates resolve, now is not before last, and they fall on different days
	public static boolean isDifferentDay(long now,long last){
		int[] nowDate = Ut.getDateArrFromTimestamp(now);
		int[] lastDate = Ut.getDateArrFromTimestamp(last);
		// An empty date array means the timestamp could not be converted, which blocks the reward.
		if(nowDate.length == 0 || lastDate.length == 0) return false;
		// A current time earlier than the last share, such as a device clock set back, never
		// counts as a new day.
		if(now < last) return false;
		if(nowDate[0] != lastDate[0] || nowDate[1] != lastDate[1] || nowDate[2] != lastDate[2]){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Same flow as FbShareCallback, but the day check in rewardIfEligible uses the record's
	 * vkShareTime.
	 */
	private static class VkShareCallback implements ResultCallback{
		private ShareTimeRecord shareTime;
		VkShareCallback(ShareTimeRecord shareTime){
			this.shareTime = shareTime;
		}
		@Override
		public void onCallback(int error_code, String msg, ThirdParams result) {
			if(error_code == 0){
				Ut.logBaseI(TAG, "VK分享成功");
				rewardIfEligible("vk_shared", this.shareTime);
			}else {
				Ut.logBaseE(TAG, "Vk分享失败...");
				SsjjHaiWaiParams info = new SsjjHaiWaiParams();
				info.add("type_shared", "vk_shared");
				info.add("msg", "0");
				listener.onCallback(1, "Vk分享失敗", info);
				dismissDialog();
			}
		}	
	}
	
	private static void rewardIfEligible(String shareType,ShareTimeRecord shareTime){
		// The time saved locally is the device clock in seconds, even when the check itself used
		// the server's time.
		long systemTime = System.currentTimeMillis()/1000;
		String systemN = String.valueOf(systemTime);
		if(shareTime != null){
			boolean isCanReward = false;
			// Any shareType other than these two leaves isCanReward false and takes the no-reward
			// branch.
			if("vk_shared".equals(shareType)){
				isCanReward = isDifferentDay(shareTime.serverTime, shareTime.vkShareTime);
			}
			if("fb_shared".equals(shareType)){
				isCanReward = isDifferentDay(shareTime.serverTime, shareTime.fbShareTime);
			}
			Ut.logBaseI(TAG, "shareType:"+shareType+"，"+"isCanReward:"+isCanReward);
			if(isCanReward){
				// The report is sent without waiting for its reply; the local time is saved and
				// the listener hears success whatever the report's outcome.
				reportShareStatus(shareType);
				saveShareTime(activity,shareType, systemN);
				SsjjHaiWaiParams info = new SsjjHaiWaiParams();
				info.add("type_shared", shareType);
				listener.onCallback(0, "分享成功...", info);
			}else {
				SsjjHaiWaiParams info = new SsjjHaiWaiParams();
				info.add("type_shared", shareType);
				info.add("msg", "1");
				listener.onCallback(1, BaseLanguageUtils.getValue("分享成功，但今天已領取獎勵，請明天再來"), info);
			}
			// Both branches close the dialog; a null record leaves it open and never calls the
			// listener.
			dismissDialog();
		}
	}
	
	private static void reportShareStatus(String type) {
		RequestInfo info = AppInfo.getInstance().getCommonHttpRequestInfo("");
		HttpRequest request = new HttpRequest.HttpRequestBuilder()
				.method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sUpdateSocialStatusUrl)
				.headers(info.getHeaders())
				.params(info.getParams())
				.param("server_id", serverId)
				.param(type,"true")
				.param("role_id", roleId)
				.param("oauth_token", SdkManager.getInstance().getUserInfo().access_token)
				.build();
		HttpHelper.getInstance().execute(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				try {
					// Only logs the outcome; a failed report is not retried and does not undo the
					// local save.
					JSONObject obj = new JSONObject(response.getBody());
					int code = obj.optInt("code");
					if (code == 0) {
						Ut.logBaseI(TAG,"发送FB分享时间成功...");
					} else {
						Ut.logBaseI(TAG, "发送FB分享时间失败...,cdoe:"+code);
					}
				} catch (JSONException e) {
					Ut.logBaseException(e);
					Ut.logBaseE(TAG,"发送FB分享时间失败..."+e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpError error) {
				Ut.logBaseE(TAG,"发送FB分享时间失败...,msg:"+error.getMessage());
			}
		});
	}
	
	private static void dismissDialog(){
		Ut.logBaseI(TAG, "释放FB点赞分享弹窗...");
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = null;
	}
	
	/**
	 * All networks share one preference file, told apart by key; returns null when no time is
	 * saved for the key.
	 */
	private static String loadShareTime(Context context,String shareType) {
		return Ut.getStringParam(context, "time_record_third_share",
				buildShareTimeKey(shareType), null);
	}

	private static void saveShareTime(Context context,String shareType, String shareTime) {
		if (shareTime != null) {
			Ut.setStringParam(context, "time_record_third_share",
					buildShareTimeKey(shareType), shareTime);
		}
	}
	
	private static String buildShareTimeKey(String shareType){
		// Example: shareType fb_shared, client id 123, server s1 and role r9 give
		// fb_shared123_s1_r9, so records are kept apart per client, server and role.
		return shareType + AppInfo.getInstance().getClientId() + "_" + 
					serverId + "_" + roleId;
	}
}

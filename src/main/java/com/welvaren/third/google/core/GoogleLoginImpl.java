/*
 * Signs a user in with Google and hands the ID token to the caller under googleLoginToken, with
 * code 0 for success, 1 for failure and 2 for cancel. init chooses by Play services availability:
 * with them it builds a Credential Manager, a single-thread executor and a connected legacy
 * GoogleApiClient; without them it prepares an empty AppAuth state and Google's OAuth endpoints
 * for a browser flow. login starts the matching flow, dropping from Credential Manager to the
 * legacy sign-in activity on errors other than cancel. The host activity must forward activity
 * results to onLoginResult, which dispatches on the two request codes.
 */
package com.welvaren.third.google.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.FNSDKUtils;
import com.welvaren.utils.business.report.ReportManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

public class GoogleLoginImpl implements ILogin {

	/**
	 * Kept from init and used for analytics events and for the token exchange service in the
	 * browser flow.
	 */
	private Context context;

	/**
	 * Only set on the path without Play services; handleAuthorizationResponse fails at once while
	 * it is null, and release clears it.
	 */
	private AuthState authState;
	private AuthorizationServiceConfiguration serviceConfiguration;

	/**
	 * Built in init on the Play services path and used by the legacy sign-in intent, the fallback
	 * after Credential Manager errors, and logout.
	 */
	private GoogleApiClient googleApiClient;

	/**
	 * Request codes the host activity must pass back to onLoginResult: RC_SIGN_IN for the legacy
	 * sign-in activity, RC_SIGN_IN_WEB for the browser authorization flow.
	 */
	private static final int RC_SIGN_IN = 43999;
	private static final int RC_SIGN_IN_WEB = 43998;

	/**
	 * Null until init finds Play services; if login sees Play services while it is still null, it
	 * uses the legacy flow instead.
	 */
	private CredentialManager credentialManager;
	/**
	 * Runs the callback of the credential clearing started by logout.
	 */
	ExecutorService executor;

	@Override
	public boolean init(Context context, ThirdParams args, ResultCallback callback) {
		this.context = context;
		try {
			// Play services decide which objects exist: Credential Manager plus legacy client
			// here, or AppAuth state for the browser flow otherwise.
			if (isGmsAvailable(context)) {
				credentialManager = CredentialManager.create(context);
				executor = Executors.newSingleThreadExecutor();
				// A failure building the legacy client is only printed, so init still returns true
				// with credentialManager set.
				try {
					// The ID token is requested for the web client id read from manifest metadata,
					// the same id the Credential Manager request uses in login.
					GoogleSignInOptions gsp = new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestEmail()
							.requestProfile()
							.requestIdToken(Ut.getMetaDataString(context, "com.welvaren.google.oauthclientid"))
							.build();
					googleApiClient = new GoogleApiClient.Builder(context)
							.addApi(Auth.GOOGLE_SIGN_IN_API, gsp)
							.build();
					googleApiClient.connect();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				// An empty JSON object yields a fresh AuthState with no tokens; it is updated
				// later with the authorization and token responses.
				authState = AuthState.jsonDeserialize("{}");
				// Google's authorization and token endpoints are given directly, so no discovery
				// request is made.
				serviceConfiguration = new AuthorizationServiceConfiguration(
						Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
						Uri.parse("https://www.googleapis.com/oauth2/v4/token")
				);
			}
			return true;
		} catch (Throwable e) {
			// Any throwable from either path lands here and makes init return false.
			Ut.logCommonE("GoogleLoginImpl", "Google init e: " + e.getMessage());
			Ut.logCommonException("GoogleLoginImpl", e);
		}
		return false;
	}

	public boolean invoke(String apiName, ThirdParams param, ResultCallback callback) {
		return false;
	}

	@Override
	public boolean hasLib() {
		try {
			// The legacy sign-in options class stands in for the whole Google login library when
			// checking presence.
			Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInOptions");
			return true;
		} catch (ClassNotFoundException e) {
			Ut.logBaseException(e);
		}
		return false;
	}

	@Override
	public void login(Activity activity, ThirdParams args, ResultCallback callback) {
		try {
			Ut.logCommonI("GoogleLoginImpl","start google signin");
			// 判断设备是否支持GMS，不支持则走网页登录
			if (isGmsAvailable(activity)) {
				// credentialManager stays null when init did not take the Play services path, so
				// the legacy GoogleApiClient intent is started and its result returns through
				// onLoginResult under RC_SIGN_IN.
				if(credentialManager == null){
					// 老版谷歌登录
					Ut.logCommonI("GoogleLoginImpl", "mCredentialManager is null, using old google login flow");
					FNSDKUtils.logFNCustomLogEvent(activity, "sdk login","hw_sdk_start_google_login","start old google client login");
					activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
					return;
				}
				//使用新版谷歌登录
				FNSDKUtils.logFNCustomLogEvent(activity, "sdk login","hw_sdk_start_google_login","start google client login");
				// 1. 获取 Web Client ID (从 AndroidManifest.xml 获取)
				String webClientId = Ut.getMetaDataString(activity,
						"com.welvaren.google.oauthclientid");
				// 2. 创建 GetSignInWithGoogleOption
				GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(
						webClientId
				).build();
				// 3. 创建 GetCredentialRequest
				GetCredentialRequest request = new GetCredentialRequest.Builder()
						.addCredentialOption(googleIdOption)
						.build();
				// The picker needs the launching activity; callbacks run on the main thread.
				credentialManager.getCredentialAsync(
						activity,
						request,
						null,
						activity.getMainExecutor(),
						new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
							@Override
							public void onResult(GetCredentialResponse result) {
								// The main executor passed above makes this callback, and so
								// handleCredentialResponse, run on the UI thread.
								handleCredentialResponse(result,callback);
							}

							@Override
							public void onError(GetCredentialException e) {
								// Every error is reported under id 203036 before deciding between
								// cancel and fallback.
								Ut.logBaseI("登录失败："+e.getMessage());
								FNSDKUtils.logFNCustomLogEvent(context,
										"sdk login",
										"hw_sdk_first_gl_client_auth_fail","first login fail msg: "+e.getMessage());
								//启用新版google登录，如果用户取消则算作正常取消
								ReportManager.getInstance().reportError(203036,e.getMessage());
								// Cancel is detected by matching the message text, not the
								// exception type; a null message counts as a real failure and goes
								// to the fallback.
								if(e.getMessage() != null && (e.getMessage().contains("cancel") || e.getMessage().contains("Cancel"))){
									if(callback!=null) {
										callback.onCallback(2, "google login cancel", new ThirdParams());
									}
									Ut.logBaseI("用户登录取消");
									return;
								}
								// No callback is made here; the outcome of the fallback arrives
								// later through onLoginResult with RC_SIGN_IN.
								Ut.logBaseI("登录失败启用保底谷歌登录");
								// 老版谷歌登录
								Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
								activity.startActivityForResult(signInIntent, RC_SIGN_IN);
							}
						}
				);
			} else {
				// Without Play services the browser flow uses a separate Android OAuth client id
				// from metadata, not the web client id.
				String clientId = Ut.getMetaDataString(activity, "com.welvaren.google.android.oauthclientid");
				// With no Android client id, login ends at once with code 1.
				if (Ut.isStringEmpty(clientId)) {
					Ut.logCommonI("GoogleLoginImpl", "google android clienid is empty");
					if (callback != null) {
						callback.onCallback(1, "google android clienid is empty", null);
					}
					return;
				}
				FNSDKUtils.logFNCustomLogEvent(activity, "sdk login","hw_sdk_start_google_web_login","start google web login");
				// web登录
				AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
						serviceConfiguration,
						Ut.getMetaDataString(activity, "com.welvaren.google.android.oauthclientid"), // clientId
						"code", // 使用授权代码流程
						Uri.parse(activity.getPackageName() + ":/oauth2redirect")); // 重定向 URI
				// 设置 scopes
				builder.setScopes("openid", "email", "profile");
				// 构建 AuthorizationRequest
				AuthorizationRequest request = builder.build();
				// 发起授权请求
				AuthorizationService authService = new AuthorizationService(activity);
				// The request asks for the openid, email and profile scopes, so the later token
				// response carries the ID token returned as googleLoginToken.
				Intent intent = authService.getAuthorizationRequestIntent(request);
				// The redirect URI uses the package name as a custom scheme; the result comes back
				// to onLoginResult under RC_SIGN_IN_WEB.
				activity.startActivityForResult(intent, RC_SIGN_IN_WEB);
				// the intent carries the request; the service is not needed any more
				authService.dispose();
			}
		} catch (Exception e) {
			// Any exception while starting either flow is reported under id 203010 and ends with
			// code 1 and null params.
			Ut.logCommonI("GoogleLoginImpl", "google singin e:" + e.toString());
			//上报谷歌登录失败
			ReportManager.getInstance().reportError(203010,e.getMessage());
			if (callback != null) {
				callback.onCallback(1, "google login exception:" + e.getMessage(), null);
			}
		}
	}

	/**
	 * 处理新版谷歌登录返回
	 */
	private void handleCredentialResponse(GetCredentialResponse result, ResultCallback callback) {
		Credential credential = result.getCredential();
		// Only a Google ID token credential counts as success; passkey, password and other
		// credential types each end with code 1 and a failure event.
		if (credential instanceof PublicKeyCredential) {
			Log.i("GoogleLoginImpl","json:"+((PublicKeyCredential) credential).getAuthenticationResponseJson());
			FNSDKUtils.logFNCustomLogEvent(context,
					"sdk login",
					"hw_sdk_first_gl_client_auth_fail","google login failed unSupport PublicKeyCredential");
			callback.onCallback(1, "google login failed unSupport PublicKeyCredential", new ThirdParams());
		} else if (credential instanceof PasswordCredential) {
			PasswordCredential password = (PasswordCredential)credential;
			Log.i("GoogleLoginImpl","username:"+password.getId());
			FNSDKUtils.logFNCustomLogEvent(context,
					"sdk login",
					"hw_sdk_first_gl_client_auth_fail","google login failed unSupport PasswordCredential");
			callback.onCallback(1, "google login failed unSupport PasswordCredential", new ThirdParams());
		} else if (credential instanceof CustomCredential) {
			CustomCredential customCredential = (CustomCredential) credential;
			// The type string tells a Google ID token apart from other custom credentials;
			// createFrom then parses its data bundle, and a malformed one throws into the catch
			// below, giving code 1.
			if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
				try {
					GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
					// Logs only whether a token arrived, not the token itself.
					Log.i("GoogleLoginImpl","token received:"+(googleIdTokenCredential.getIdToken() != null));
					Log.i("GoogleLoginImpl","id:"+googleIdTokenCredential.getId());
					Log.i("GoogleLoginImpl","DisplayName:"+googleIdTokenCredential.getDisplayName());
					ThirdParams args = new ThirdParams();
					args.put("googleLoginToken",googleIdTokenCredential.getIdToken());
					FNSDKUtils.logFNCustomLogEvent(context,
							"sdk login",
							"hw_sdk_first_gl_client_auth_suc","first google login suc");
					callback.onCallback(0, "google login success", args);
				} catch (Exception e) {
					Ut.logBaseException("Received an invalid google id token response", e);
					FNSDKUtils.logFNCustomLogEvent(context,
							"sdk login",
							"hw_sdk_first_gl_client_auth_fail","google login exception:"+e.getMessage());
					callback.onCallback(1, "google login exception:"+e.getMessage(), new ThirdParams());
				}
			} else {
				Ut.logBaseE("Unexpected type of credential");
				FNSDKUtils.logFNCustomLogEvent(context,
						"sdk login",
						"hw_sdk_first_gl_client_auth_fail","google login failed,Unexpected type of credential:"+customCredential.getType());
				callback.onCallback(1, "google login failed:"+customCredential.getType(), new ThirdParams());
			}
		} else {
			Ut.logBaseE("Unexpected type of credential");
			FNSDKUtils.logFNCustomLogEvent(context,
					"sdk login",
					"hw_sdk_first_gl_client_auth_fail","google login failed,unknown type of credential:");
			callback.onCallback(1, "google login failed unknown credential", new ThirdParams());
		}
	}

	@Override
	public void logout() {
		// The two sign-out steps sit in separate try blocks, so a failure while clearing
		// credential state still lets the legacy client sign out.
		try {
			if (credentialManager != null) {
				// 创建一个清除请求
				ClearCredentialStateRequest request = new ClearCredentialStateRequest();
				// Clearing runs asynchronously on the executor from init; its outcome is only
				// logged and logout returns before it finishes.
				credentialManager.clearCredentialStateAsync(
						request,
						null, // 用于取消请求，这里设置为 null
						executor, // 回调执行器
						new CredentialManagerCallback<Void, ClearCredentialException>() {
							@Override
							public void onResult(@NonNull Void aVoid) {
								// 清除凭证成功，用户已退出
								Log.i("GoogleLoginImpl", "退出成功");
							}

							@Override
							public void onError(@NonNull ClearCredentialException e) {
								// 清除凭证失败
								Log.i("GoogleLoginImpl", "退出失败");
							}
						}
				);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Signs out the legacy client too, since the fallback path may have used it; any
			// exception here is ignored.
			Auth.GoogleSignInApi.signOut(googleApiClient);
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoginResult(int requestCode, int resultCode, Intent intent, ResultCallback callback) {
		// Results are dropped when callback is null, and request codes other than the two sign-in
		// codes are ignored.
		if (callback != null) {
			if (requestCode == RC_SIGN_IN) {

				try {
					// Any throwable while reading the legacy result ends with code 1 and a report
					// under id 203037.
					GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
					Ut.logCommonI("GoogleLoginImpl", "google sign in result:"+result.getStatus().getStatusCode());
					if (result.isSuccess()) {
						// 获取登录成功返回的帐号信息
						GoogleSignInAccount acct = result.getSignInAccount();
						// A successful status without an account is still treated as a failure and
						// reported.
						if (acct != null) {
							FNSDKUtils.logFNCustomLogEvent(context,
									"sdk login",
									"hw_sdk_second_gl_client_auth_suc","second login suc ");
							ThirdParams args = new ThirdParams();
							args.put("googleLoginToken", acct.getIdToken());
							callback.onCallback(0, "google login success", args);
							Ut.logCommonI("GoogleLoginImpl", "google sign in successful");
						} else {
							FNSDKUtils.logFNCustomLogEvent(context,
									"sdk login",
									"hw_sdk_second_gl_client_auth_fail","second login failed google sign in successful, but account is null");
							callback.onCallback(1, "google login failed", null);
							Ut.logCommonE("GoogleLoginImpl", "google sign in successful, but account is null");
							//上报
							ReportManager.getInstance().reportError(203037,"google login successful, but account is null");
						}
					} else {
						// A cancelled status or status code 12501 ends with code 2 and no error
						// report; every other failure is reported under id 203037 with its status
						// code and message.
						if (result.getStatus().isCanceled() || result.getStatus().getStatusCode() == 12501) {
							callback.onCallback(2, "google login canceled", null);
							FNSDKUtils.logFNCustomLogEvent(context,
									"sdk login",
									"hw_sdk_second_gl_client_auth_fail","second login cancel");
							Ut.logCommonE("GoogleLoginImpl", "google sign in canceled");
						} else {
							FNSDKUtils.logFNCustomLogEvent(context,
									"sdk login",
									"hw_sdk_second_gl_client_auth_fail","google login failed: code="+result.getStatus().getStatusCode());
							callback.onCallback(1, "google login failed", null);
							Ut.logCommonE("GoogleLoginImpl", "google sign in failed");
							//上报
							ReportManager.getInstance().reportError(203037,"google login failed: code="+result.getStatus().getStatusCode()+",message="+result.getStatus().getStatusMessage());
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					callback.onCallback(1, "google login Exception:" + e.getMessage(), null);
					//上报
					ReportManager.getInstance().reportError(203037,"google login Exception:" + e.getMessage());
				}
			} else if (requestCode == RC_SIGN_IN_WEB) {
				handleAuthorizationResponse(intent, callback);
			}
		}
	}

	/**
	 * Clears only the browser-flow state; after this a pending RC_SIGN_IN_WEB result fails with
	 * authState is null until init runs again.
	 */
	public void release() {
		authState = null;
		serviceConfiguration = null;
	}

	/**
	 * Completes the browser flow in two steps: reads the authorization response or error from the
	 * returned intent, then exchanges the code for tokens and returns the ID token with code 0.
	 */
	private void handleAuthorizationResponse(Intent intent, final ResultCallback callback){
		if(authState != null){
			AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
			AuthorizationException ex = AuthorizationException.fromIntent(intent);
			// AuthState records the response or error first, so it reflects the flow's progress
			// before the exchange starts.
			authState.update(response, ex);
			// When the intent carries neither a response nor an error, none of the branches below
			// runs and the callback is never called.
			if (ex == null && response != null) {
				Ut.logCommonI(String.format("Handled Authorization Response %s ", authState.jsonSerializeString()));
				// A new service is made for the exchange and disposed as the first step of its
				// callback, whatever the outcome.
				AuthorizationService service = new AuthorizationService(context);
				AuthorizationService.TokenResponseCallback tokenResponseCallback = new AuthorizationService.TokenResponseCallback() {
					@Override
					public void onTokenRequestCompleted(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException e) {
						service.dispose();
						if (e != null) {
							//上报
							ReportManager.getInstance().reportError(203010,e.error);
							FNSDKUtils.logFNCustomLogEvent(context,
									"sdk login",
									"hw_sdk_google_web_login_fail","google login failed："+e.error);
							if (callback != null) {
								callback.onCallback(1, "google login failed",null);
							}
						} else{
							if (tokenResponse != null) {
								// Logs only whether tokens arrived, never their values.
								Ut.logCommonI(String.format("Token Response [ Access Token received: %s, ID Token received: %s ]", tokenResponse.accessToken != null, tokenResponse.idToken != null));
								// Recording the token response makes authState hold the received
								// tokens.
								authState.update(tokenResponse, e);
								FNSDKUtils.logFNCustomLogEvent(context,
										"sdk login",
										"hw_sdk_google_web_login_suc","google web login suc");
								ThirdParams args = new ThirdParams();
								args.put("googleLoginToken", tokenResponse.idToken);
								if (callback != null) {
									callback.onCallback(0, "google login success", args);
								}
								Ut.logCommonI("GoogleLoginImpl", "google sign in successful");
							} else {
								FNSDKUtils.logFNCustomLogEvent(context,
										"sdk login",
										"hw_sdk_google_web_login_fail","google login failed: response is null");
								//上报
								ReportManager.getInstance().reportError(203010,"google login failed: response is null");
								if (callback != null) {
									callback.onCallback(1, "google login failed", null);
								}
							}
						}
					}
				};
				// createTokenExchangeRequest builds the exchange from the stored authorization
				// response, including its code and code verifier.
				service.performTokenRequest(response.createTokenExchangeRequest(), tokenResponseCallback);
			} else if (ex != null) {
				FNSDKUtils.logFNCustomLogEvent(context,
						"sdk login",
						"hw_sdk_google_web_login_fail","google login error:"+ex.getMessage());
				//上报
				ReportManager.getInstance().reportError(203010,"google login error:"+ex.getMessage());
				if (callback != null) {
					callback.onCallback(1, "google login error:" + ex.getMessage(),null);
				}
			}
		} else{
			// Reached when init took the Play services path or release ran, since authState is
			// only set on the browser path.
			FNSDKUtils.logFNCustomLogEvent(context,
					"sdk login",
					"hw_sdk_google_web_login_fail","google login failed: authState is null");
			//上报
			ReportManager.getInstance().reportError(203010,"google login failed: authState is null");
			callback.onCallback(1, "google login failed: authState is null",null);
		}
	}

	/**
	 * 检查GMS服务是否可用
	 */
	 private boolean isGmsAvailable(Context context) {
		 // A null context is assumed to have Play services, which selects the Play services path
		 // in init and login.
		 if (context == null) return true;
		 GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		 // Only SUCCESS counts; any other status, such as Play services missing, outdated or
		 // disabled, selects the browser flow.
		 if (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			 Ut.logCommonI("GoogleLoginImpl","gms supported");
			 return true;
		 } else {
			 Ut.logCommonI("GoogleLoginImpl","gms is not supported");
		 }
		 return false;
	 }
}

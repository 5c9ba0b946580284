/*
 * Runs the SDK's account login, account switch, temp-account binding and related account requests
 * inside one full-screen dialog whose panels are swapped with slide animations. getInstance
 * returns one shared instance, which keeps the current user, the call type and the game's listener
 * in fields that every flow reads. Each flow gathers credentials or a third-party token, posts
 * them with HttpHelper, and sends the JSON reply through parseLoginResult and afterLogin. Those
 * store the account, log events, call mWelvarenDialogListener and close the dialog. Failures
 * reopen the login form, show a help dialog or restart authorization with the provider the account
 * belongs to.
 */
package com.welvaren.base.plugin.base.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.welvaren.base.plugin.base.Region;
import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.Version;
import com.welvaren.base.plugin.base.customui.CustomUiManager;
import com.welvaren.base.plugin.base.init.config.ConfigManager;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.net.BgpManager;
import com.welvaren.base.plugin.base.init.net.SiteConfig;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.init.resource.BaseResourceUtils;
import com.welvaren.base.plugin.base.login.limit.LoginLimitChecker;
import com.welvaren.base.plugin.base.login.oauth.OAuthVerifyHelper;
import com.welvaren.base.plugin.base.login.protocol.ProtocolDialogHelper;
import com.welvaren.base.plugin.base.login.listener.ProtocolListener;
import com.welvaren.base.plugin.base.login.ui.AutoLoginView;
import com.welvaren.base.plugin.base.login.ui.CollectEmailView;
import com.welvaren.base.plugin.base.login.ui.LoadingView;
import com.welvaren.base.plugin.base.login.ui.ViewBase;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.ui.listener.BindAccountListener;
import com.welvaren.base.plugin.base.login.ui.listener.IViewListener;
import com.welvaren.base.plugin.base.login.user.UserAccountManager;
import com.welvaren.base.plugin.base.login.user.data.LegacyUserDb;
import com.welvaren.base.plugin.base.login.user.data.ServerLoginDb;
import com.welvaren.base.plugin.base.login.user.data.ServerLoginInfo;
import com.welvaren.base.plugin.base.login.user.data.UserDb;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.verify.CaptchaCenter;
import com.welvaren.base.plugin.base.login.verify.EMailVerify;
import com.welvaren.base.plugin.base.login.view.cancel.CancelUserManager;
import com.welvaren.base.plugin.base.login.view.forgetpwd.ForgetPwdPresenter;
import com.welvaren.base.plugin.base.login.view.forgetpwd.ViewForgetPwd;
import com.welvaren.base.plugin.base.login.view.login.LoginPresenter;
import com.welvaren.base.plugin.base.login.view.login.LoginView;
import com.welvaren.base.plugin.base.login.view.logout.LogoutView;
import com.welvaren.base.plugin.base.login.view.welback.WelBackPresenter;
import com.welvaren.base.plugin.base.login.view.welback.WelBackView;
import com.welvaren.base.plugin.base.utils.BaseDialogFactory;
import com.welvaren.base.plugin.base.utils.DensityUtil;
import com.welvaren.base.plugin.base.utils.EncodeUtil;
import com.welvaren.base.plugin.base.utils.WebDialog;
import com.welvaren.base.plugin.base.utils.dialog.CustomDialogUtil;
import com.welvaren.base.plugin.base.utils.dialog.DialogUtil;
import com.welvaren.net.DialogError;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenLogoutListener;
import com.welvaren.third.ThirdSdkConfig;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.huawei.HuaWeiEntry;
import com.welvaren.third.tiktok.TikTokEntry;
import com.welvaren.third.vk.VkEntry;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.FNSDKUtils;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.report.ReportManager;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.common.StringUtils;
import com.welvaren.utils.common.ThreadUtils;
import com.welvaren.utils.common.log.DebugLog;
import com.welvaren.utils.common.url.UrlUtils;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;
import com.welvaren.utils.http.core.error.HttpError;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * init must run before the login and switch hooks, since they use mUserManager, mAppInfo and the
 * dialog that init builds.
 */
public class BaseLoginAdapterImpl extends BaseLoginAdapter {

	protected final static String TAG="BaseLoginAdapterImpl";
	/**
	 * Name of an optional subclass that getInstance loads by reflection when it is on the class
	 * path.
	 */
	private static final String CHILD_LOGIN_CLASS_NAME="com.welvaren.plugin.base.login.PlatLoginAdapter";

	/**
	 * Values of mCallType. The back key, handleAutoLogin and the first-login branch of afterLogin
	 * read it; a bind or switch flow ends with one back press, while a plain login needs two.
	 */
	public static final int CALL_LOGIN = 1;
	public static final int CALL_SWITCH_USER = 2;
	public static final int CALL_BIND_TEMP = 3;
	
	private static volatile BaseLoginAdapterImpl sInstance;

	/**
	 * Double-checked locking on a volatile field, so concurrent first calls still create only one
	 * instance.
	 */
	public static BaseLoginAdapterImpl getInstance(){
		//双重锁
		if(sInstance==null){
			synchronized (BaseLoginAdapterImpl.class) {
				if(sInstance==null){
					//检测通过反射获取子类
					try {
						Class adapterClaz = Class.forName(CHILD_LOGIN_CLASS_NAME);
						Constructor constructor = adapterClaz.getConstructor((Class[]) null);
						sInstance = (BaseLoginAdapterImpl)constructor.newInstance((Object[]) null);
					} catch (Exception e) {
						// Any failure while loading or building the subclass falls back to this
						// base class: a missing class, no public no-argument constructor, or a
						// class that is not a subtype. sInstance is therefore set on both paths
						// before it is returned.
						sInstance = new BaseLoginAdapterImpl();
					}
				}
			
			}
		}
		return sInstance;
	}
	/**
	 * 当前调用类型：登录为0，切换账号为1
	 */
	private static volatile int sCurrentLoginType = 0;
	/**
	 * Login-type codes passed to DefaultLoginResultHandler and to the report-code mappings. The
	 * third-party ones are mutable: when one of them holds 5, its login method binds the current
	 * temp account instead of signing in fresh. The re-login paths below reset them to the values
	 * shown here.
	 */
	public static int sSsjjLoginType = 0;
	public static int sFBLoginType = 10;
	public static int sGLoginType = 9;
	public static int sVKLoginType = 11;
	public static int sHuaWeiLoginType=14;
	private static int sIosLoginType = 12;
	private static int sTwitterLoginType = 13;
	/**
	 * Time of the last accepted panel click, read by isFastDoubleClick; it is static, so the
	 * debounce is shared across instances.
	 */
	private static long sLastClickTime;

	public static String sCurrentUserName;
	/**
	 * SharedPreferences file and key recording whether a login on this device has ever completed;
	 * afterLogin sets it to true, which changes how later logins finish.
	 */
	private static final String PREFER_FILE = "user_stat";
	private static final String PREFER_KEY_EVER_LOGIN = "login_ever";
	/**
	 * Result codes from the temp-login endpoint saying the temp account is already bound to
	 * another kind of account; loginWithThirdAccountAfterAutoFailure maps the provider ones to a
	 * fresh login through that provider.
	 */
	private static final String CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_PLAT = "2002";
	private static final String CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_FB = "2003";
	private static final String CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_GOOGLE = "2004";
	private static final String CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_VK = "2005";
	private static final String CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_TWITTER = "2006";
	private static final String CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_APPLE="2007";
	private static final String CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_HUAWEI="2008";
	/**
	 * Wrong user name or password. The account login handler then drops the cached account and
	 * offers password recovery, and auto login falls back to the form.
	 */
	private static final String CODE_USERNAME_OR_PASSWORD_ERROR = "1001";

	/**
	 * Refund codes for an account or a device; the auto, temp and account login paths answer them
	 * with showReplenishDialog instead of a plain error.
	 */
	private static final String CODE_REFUND_ACCOUNT = "3001";
	private static final String CODE_REFUND_DEVICE = "3002";

	/**
	 * The one dialog that hosts every login panel; init builds it once and release drops it.
	 */
	protected Dialog mDialog = null;

	/**
	 * State that priDoLogin prepares for doLogin: whether auto login shows its panel, the cached
	 * account to log in with, and whether a login may run without the form. Switching, a
	 * bound-temp failure and the welcome-back paths clear mIsSilentLogin.
	 */
	protected boolean mNeedShowAutoDialog = true;
	protected UserInfo mAutoUser = null;
	protected boolean mIsSilentLogin = true;
	
	protected Context mContext;

	protected AppInfo mAppInfo;

	/**
	 * Which public entry started the current flow, one of the CALL_ constants; zero before any
	 * call.
	 */
	protected int mCallType = 0;
	/**
	 * Set when the user leaves the auto-login panel; the dialog-mode auto-login callbacks then
	 * ignore the server reply.
	 */
	private boolean hasCancelAuto = false;

	/**
	 * Parameters of the most recently started login request. Each start replaces it, and
	 * DefaultLoginResultHandler reads its loginType when the reply arrives.
	 */
	private LoginTag mLoginTag = new LoginTag();

	/**
	 * View tree: mLayoutBackGround holds mLayoutDialog, where panels go, and above it mLayoutPop,
	 * the loading overlay.
	 */
	private ViewGroup mLayoutBackGround=null;
	private FrameLayout mLayoutPop = null;
	private FrameLayout mLayoutDialog = null;
	/**
	 * Panel now on screen; its from link, set by showNextViewAnim, lets showBack walk back through
	 * the chain.
	 */
	private ViewBase mCurView = null;
	private AutoLoginView mViewAutoLogin = null;
	protected LoadingView mViewLoading = null;
	/**
	 * True while a slide animation runs; showNextViewAnim refuses new switches until requestFocus
	 * clears it.
	 */
	private boolean mIsAniming = false;
	/**
	 * Time of the first back press in the two-press exit; clearViews resets it to zero.
	 */
	private long mLastClickBackTime = 0;

	/**
	 * True while an autoLogin reply is pending, so afterLogin finishes through handleAutoLogin;
	 * handleAutoLogin and the manual login entries clear it.
	 */
	protected boolean mIsAutoLogin = false;
	/**
	 * Cache flags and lists for the account lists in the login form; showLoginView,
	 * showSwitchLogin and each finished request reset the flags so the lists are read again.
	 */
	private boolean mHasGetEmailUserList = false;
	private boolean mHasGetAllUserList = false;
	private ArrayList<UserInfo> mEmailUserList = null;
	private ArrayList<UserInfo> mAllUserList = null;
	private boolean mIsInitialized = false;
	/**
	 * Set after cancelUser succeeds so the next login or switch opens the form instead of reusing
	 * a cached account; parseLoginResult clears it.
	 */
	private boolean mIsDeleteAccount = false;


	/**
	 * Email collection panel and its dialog, used only by uploadEmail.
	 */
	private CollectEmailView mCollectEmailView;
	private Dialog mCollectEmailDialog = null; //用来收集用户邮箱


	/**
	 * Shows the consent-mode dialog. The shown flag is set before the dialog appears, so login
	 * does not ask again while AppInfo keeps it. The dialog cannot be cancelled, so the user has
	 * to pick a button: agreeing stores consent and reports code 0, refusing stores refusal and
	 * reports code 1. Both log an event labelled with the language region, and context must be an
	 * Activity because of the cast.
	 */
	public void showRequestConsentModeDialog(final Context context, final SsjjHaiWaiListener listener){
		// The system language region doubles as the country label in the tracking events.
		String language=Ut.getSystemLanguageRegion(context);
		String country=language;
		DebugLog.logBaseInfo("当前锁在国家:"+language);
		final String reportCountry="country:"+country;
		AppInfo.getInstance().setHasShowGoogleConsentModeInInit(true);

		FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_show_cs_mode",reportCountry);

		Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, (Activity)context, BaseLanguageUtils.getValue("提示"), BaseLanguageUtils.getValue("請允許獲取您的廣告追跡資訊，以幫助更好的內容推薦，該許可權僅用於標識設備並保障服務安全與提升瀏覽體驗"),
				BaseLanguageUtils.getValue("同意"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThirdSdkConfig.setCsModeAgreed(true);
						FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_agree_cs_mode",reportCountry);
						if(listener!=null)listener.onCallback(0,"点击同意",new SsjjHaiWaiParams());
					}
				},BaseLanguageUtils.getValue("拒絕"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThirdSdkConfig.setCsModeAgreed(false);
						FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_disagree_cs_mode",reportCountry);
						if(listener!=null)listener.onCallback(1,"点击不同意",new SsjjHaiWaiParams());
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}


	/**
	 * 登录界面监听
	 */
	protected volatile WelvarenDialogListener mWelvarenDialogListener;

	/**
	 * 绑定账号界面监听
	 */
	protected volatile BindAccountListener mWelvarenBindAccountListener;

	/**
	 * 用户信息
	 */
	protected volatile UserInfo mUserInfo;

	/**
	 * Account store built in init; priDoLogin, cancelUser and the login result path all use it.
	 */
	protected UserAccountManager mUserManager;

	/**
	 * Shows the consent dialog first when it has not been shown yet and collection by consent mode
	 * is on. Its callback continues to loginEntry whatever the user chose, so consent never blocks
	 * login.
	 */
	@Override
	public void login(final Context context, final WelvarenDialogListener listener) {
		Ut.logBaseI("has show" + AppInfo.getInstance().getHasShowGoogleConsentModeInInit() + ",need show:"
				+ AppInfo.getInstance().getIsCollectUserInfoByConsentMode());
		if (!AppInfo.getInstance().getHasShowGoogleConsentModeInInit()
				&& AppInfo.getInstance().getIsCollectUserInfoByConsentMode()) {
			showRequestConsentModeDialog(context, new SsjjHaiWaiListener() {
				@Override
				public void onCallback(int code, String msg, SsjjHaiWaiParams param) {
					loginEntry(context, listener);
				}
			});
			return;
		}
		loginEntry(context, listener);
	}

	/**
	 * With protocol checking on, login waits for agreement. A refusal brings a second dialog:
	 * agreeing there records the agreement and continues. Its exit button, or cancelling that
	 * dialog, reports error code -999 to the listener, and no login starts.
	 */
	private void loginEntry(final Context context, final WelvarenDialogListener listener) {
		if (ConfigManager.getInstance().isProtocolCheckEnabled()) {
			ProtocolDialogHelper.showProtocolDialog(context, new ProtocolListener() {
				@Override
				public void onAgree() {
					// The qualified super call reaches BaseLoginAdapter.login, not this class's
					// override, so the consent and protocol checks are not repeated.
					BaseLoginAdapterImpl.super.login(context, listener);
				}

				@Override
				public void onDisAgree() {
					Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, (Activity) context,
							BaseLanguageUtils.getValue("提示"),
							BaseLanguageUtils.getValue("同意條款後可直接進入遊戲，拒絕會退出遊戲。同意嗎？"),
							BaseLanguageUtils.getValue("同意"), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ProtocolDialogHelper.setAgreed(context, true);
									FNSDKUtils.logFNCustomLogEvent(context, "sdk login", "hw_sdk_second_agree_terms", "");
									BaseLoginAdapterImpl.super.login(context, listener);
								}
							}, BaseLanguageUtils.getValue("退出遊戲"), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Ut.logBaseI("不同意协议，登录失败");
									if (listener != null) {
										listener.onError(new DialogError("do not agree protocol，login failed", -999, ""));
									}
								}
							});
					dialog.setCancelable(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							Ut.logBaseI("不同意协议，登录失败");
							if (listener != null) {
								listener.onError(new DialogError("do not agree protocol，login failed", -999, ""));
							}
						}
					});
					dialog.show();
				}
			});
			return;
		}
		super.login(context, listener);
	}

	/**
	 * The logout UI and its result are handled entirely by LogoutView.
	 */
	@Override
	public void logout(Activity activity, WelvarenLogoutListener listener) {
		LogoutView.show(activity, listener);
	}

	/**
	 * Sets up only once; later calls just replace mContext, so the dialog and views keep the
	 * context they were built with until release resets mIsInitialized. The databases are opened
	 * before the dialog and views are built, and the third-party callbacks are registered last.
	 */
	@Override
	protected void init(Context context) {
		mContext = context;
		if (!mIsInitialized) {
			mUserManager = new UserAccountManager(context);
			mAppInfo = AppInfo.getInstance();
			LegacyUserDb.init(context);
			UserDb.init(context);
			ServerLoginDb.init(context);
			initDialog(context);
			initViews(context);
			mIsInitialized = true;
			setThirdLoginCallback();
		}
	}

	/**
	 * Prepares a login without showing anything. A null or non-Activity context is logged and
	 * dropped without calling the listener. Otherwise it wraps the listener so tracking runs after
	 * the game's callback, moves legacy accounts into the current store and picks the cached
	 * account. The temp slot wins over the normal slot, so a device holding both auto-logs into
	 * the temp account.
	 */
	@Override
	protected void priDoLogin(Context context, WelvarenDialogListener listener) {
		if (context == null) {
			Ut.logBaseE(TAG, "登录取消 : login, context = null.");
			return;
		}
		if (!(context instanceof Activity)) {
			Ut.logBaseE(TAG, "登录取消 : login(context, listener) 传入的context必须是Activity, 请传入xxActivity.this");
			return;
		}
		// Zero marks this as a login for the tracking events; priDoSwitchUser sets 1.
		sCurrentLoginType = 0;
		FNSDKUtils.logFNCustomLogEvent(context, "sdk login", "hw_sdk_login_start", "");
		Ut.logBaseI(TAG, "调用登录接口");
		mCallType = CALL_LOGIN;
		mWelvarenDialogListener = new WelvarenLoginListenerImpl(context, listener);
		mUserManager.migrateLegacyAccounts();
		mNeedShowAutoDialog = true;
		mAutoUser = null;
		mIsSilentLogin = true;
		mIsAutoLogin = false;
		UserInfo userInfo = mUserManager.getUserInfo(UserAccountManager.tempAccountType);
		if (userInfo == null) {
			userInfo = mUserManager.getUserInfo(UserAccountManager.normalAccountType);
		}
		if (userInfo != null) {
			Ut.logBaseI(TAG, "sp have Cache user data");
			mAutoUser = userInfo;
		}
	}

	/**
	 * Chooses how the login proceeds, in order. After an account deletion it shows the form; a
	 * cached account with an access token starts auto login. In silent mode it shows the
	 * examine-mode form, runs the HuaWeiEntry or Google silent login, or runs a temp login;
	 * otherwise it shows the form. Example: a cached account whose access_token is empty skips
	 * auto login and, with silent mode set by priDoLogin, reaches startSilentLogin.
	 */
	@Override
	protected void doLogin(Context context) {
		if (mIsDeleteAccount) {
			show();
			showLoginView();
			Ut.logBaseI(TAG, "has been delete account, show login view");
			return;
		}
		UserInfo autoUser = mAutoUser;
		if (autoUser != null && Ut.isStringValue(autoUser.access_token)) {
			Ut.logBaseI(TAG, "startAutoLogin");
			autoLogin(context, mAutoUser, mNeedShowAutoDialog);
			return;
		}
		if (mIsSilentLogin) {
			// 审核模式下越南地区直接显示登录界面
			if (WelvarenLocalConfig.sIsOpenExamineMode && Region.isVietnamArea()) {
				// In examine mode, the Vietnam region never logs in silently.
				Ut.logBaseI(TAG, "vietnam examine mode, show login view");
				show();
				showLoginView();
				return;
			}
			Ut.logBaseI(TAG, "start silent login");
			if (WelvarenLocalConfig.sUseHWSilentLogin) {
				sHuaWeiLoginType = 14;
				// A token leads to huaWeiLogin; any other result, an empty token included, opens
				// the form.
				HuaWeiEntry.getInstance().login((Activity) mContext, new ResultCallback() {
					@Override
					public void onCallback(int resultCode, String resultMsg, ThirdParams data) {
						if (resultCode == 0 && data != null && !Ut.isStringEmpty(data.getString("huaWeiToken"))) {
							String hwToken = data.getString("huaWeiToken");
							huaWeiLogin(hwToken);
							return;
						}
						show();
						showLoginView();
					}
				});
				return;
			}
			startSilentLogin(context);
			return;
		}
		Ut.logBaseI(TAG, "show login view");
		show();
		showLoginView();
	}

	/**
	 * Same protocol gate as loginEntry, but a refusal reports code -1000, and agreement continues
	 * to the base switchUser.
	 */
	@Override
	public void switchUser(final Context context, final WelvarenDialogListener listener) {
		if (ConfigManager.getInstance().isProtocolCheckEnabled()) {
			ProtocolDialogHelper.showProtocolDialog(context, new ProtocolListener() {
				@Override
				public void onAgree() {
					BaseLoginAdapterImpl.super.switchUser(context, listener);
				}

				@Override
				public void onDisAgree() {
					Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, (Activity) context,
							BaseLanguageUtils.getValue("提示"),
							BaseLanguageUtils.getValue("同意條款後可直接進入遊戲，拒絕會退出遊戲。同意嗎？"),
							BaseLanguageUtils.getValue("同意"), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ProtocolDialogHelper.setAgreed(context, true);
									FNSDKUtils.logFNCustomLogEvent(context, "sdk login", "hw_sdk_second_agree_terms", "");
									BaseLoginAdapterImpl.super.switchUser(context, listener);
								}
							}, BaseLanguageUtils.getValue("退出遊戲"), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Ut.logBaseI("不同意协议，切换账号失败");
									if (listener != null) {
										listener.onError(new DialogError("do not agree protocol，switch failed", -1000, ""));
									}
								}
							});
					dialog.setCancelable(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							Ut.logBaseI("不同意协议，切换账号失败");
							if (listener != null) {
								listener.onError(new DialogError("do not agree protocol，switch failed", -1000, ""));
							}
						}
					});
					dialog.show();
				}
			});
			return;
		}
		super.switchUser(context, listener);
	}

	/**
	 * Like priDoLogin, but for a switch: it clears mIsSilentLogin and reads no cached account,
	 * leaving the choice of panel to doSwitchUser.
	 */
	@Override
	protected void priDoSwitchUser(Context context, WelvarenDialogListener listener) {
		if (context == null) {
			Ut.logBaseE(TAG, "切换账号取消 : switchUser, context = null.");
			return;
		}
		if (!(context instanceof Activity)) {
			Ut.logBaseE(TAG, "切换账号取消 : switchUser(context, listener) 传入的context必须是Activity, 请传入xxActivity.this");
			return;
		}
		sCurrentLoginType = 1;
		mIsSilentLogin = false;
		FNSDKUtils.logFNCustomLogEvent(context, "sdk login", "hw_sdk_switch_start", "");
		Ut.logBaseI(TAG, "调用切换账号接口");
		mCallType = CALL_SWITCH_USER;
		mWelvarenDialogListener = new WelvarenLoginListenerImpl(context, listener);
	}

	/**
	 * Shows the dialog, then the panel for the current account. After a deletion it shows the
	 * form, a temp account gets the temp welcome-back panel, and an account with a non-empty suid
	 * gets the normal one. In any other case the form opens.
	 */
	@Override
	protected void doSwitchUser(Context context) {
		show();
		if (mIsDeleteAccount) {
			showSwitchLogin();
			Ut.logBaseI(TAG, "has been delete account, show switch login view");
			return;
		}
		if (getUserInfo().isTempAccount()) {
			showTempWelBackView();
			return;
		}
		if (getUserInfo().suid != null && !"".equals(getUserInfo().suid)) {
			showNormalWelBackView();
			return;
		}
		showSwitchLogin();
	}

	@Override
	public void bindTmpAccount(Context context, final SsjjHaiWaiListener listener) {
		// Replaces mWelvarenDialogListener. Until the next login or switch, the outcome of this flow
		// goes to the bind listener, not to the game's login listener. A non-temp account is
		// rejected at once with code 1.
		Ut.logBaseI(TAG, "bindTmpAccount");
		if (!getUserInfo().isTempAccount()) {
			if (listener != null) {
				listener.onCallback(1, BaseLanguageUtils.getValue("該帳號非臨時帳號，無需綁定！"), null);
			}
			return;
		}
		mCallType = CALL_BIND_TEMP;
		mWelvarenDialogListener = new WelvarenDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				String username = values.getString("username");
				if (listener != null) {
					// afterLogin replaces mUserInfo before it calls this listener, so an account
					// that is still temp means the bind produced no permanent account.
					if (getUserInfo().isTempAccount()) {
						listener.onCallback(1, "bind failure", null);
						return;
					}
					SsjjHaiWaiParams params = new SsjjHaiWaiParams();
					params.add("username", username);
					params.add("timestamp", values.getString("timestamp"));
					params.add("suid", values.getString("suid"));
					params.add("suidSignStr", values.getString("suidSignStr"));
					listener.onCallback(0, "bind success", params);
					SdkManager.getInstance().updateUserInfoToAssistant();
				}
			}

			@Override
			public void onWelvarenException(WelvarenException e) {
				if (listener != null) {
					listener.onCallback(1, "bind failure", null);
				}
			}

			@Override
			public void onError(DialogError e) {
				if (listener != null) {
					listener.onCallback(1, "bind failure", null);
				}
			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCallback(1, "bind failure", null);
				}
			}
		};
		show();
		showBindTempAccountView();
	}

	/**
	 * Builds the host dialog: the back key goes to onKeyListener, a touch outside does not dismiss
	 * it, and no window animation is used. Dismissal clears the panels and puts the Activity back
	 * into immersive full screen, so context has to be an Activity.
	 */
	private void initDialog(final Context context) {
		mDialog = BaseDialogFactory.createDialog(context);
		mDialog.setOnKeyListener(onKeyListener);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the panels here means a later show starts from an empty panel area.
				clearViews();
				// 恢复沉浸式全屏
				((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
		mDialog.getWindow().setWindowAnimations(0);
	}

	private void initViews(final Context context) {
		// Each time the window regains focus, the dialog window is forced back to full screen;
		// addViewToDialog resizes only this layout, never the window.
		mLayoutBackGround = new FrameLayout(context){
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus && mDialog != null) {
					WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
					layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
					layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
					mDialog.getWindow().setAttributes(layoutParams);
				}
			}
		};
		FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		mLayoutBackGround.setBackgroundColor(Color.TRANSPARENT);
		mLayoutBackGround.setLayoutParams(backLayoutParams);

		mLayoutPop = new FrameLayout(context);
		FrameLayout.LayoutParams layoutPopParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		mLayoutPop.setLayoutParams(layoutPopParams);

		mLayoutDialog = new FrameLayout(context);
		FrameLayout.LayoutParams layoutDialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		mLayoutDialog.setLayoutParams(layoutDialogParams);
		// Order sets the stacking: mLayoutPop, added second, draws the loading overlay above
		// whatever panel mLayoutDialog holds.
		mLayoutBackGround.addView(mLayoutDialog);
		mLayoutBackGround.addView(mLayoutPop);
		mViewLoading = new LoadingView(context);
		updateViewLoadingDrawable();
		mLayoutPop.addView(mViewLoading.getView());

		mLayoutDialog.removeAllViews();
		// The overlay starts hidden; showLoading and hideLoading toggle it.
		mLayoutPop.setVisibility(View.GONE);
		mDialog.setContentView(mLayoutBackGround);
	}

	//通知刷新当前的View drawable
	public void updateCurrentView(View v){

	}

	/**
	 * Empty here, like updateCurrentView above. initViews calls it once the loading view exists,
	 * so an override can restyle that view.
	 */
	protected void updateViewLoadingDrawable() {

	}

	/**
	 * Builds the auto-login panel once; its switch button marks auto login as cancelled and opens
	 * the form. Each call replaces whatever panel mLayoutDialog held and clears hasCancelAuto, so
	 * the pending reply is accepted again.
	 */
	private void showAutoLoginView(Context context, String msg, String userName) {
		if (mViewAutoLogin == null) {
			mViewAutoLogin = new AutoLoginView(context);
			mViewAutoLogin.switchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideAuto();
					showSwitchLogin();
				}
			});
		}
		if (Ut.isStringEmpty(msg)){
			mViewAutoLogin.showUser(userName);
		}else{
			mViewAutoLogin.showUser(msg, userName);
		}
		if (mLayoutDialog != null) {
			mLayoutDialog.removeAllViews();
			mLayoutDialog.addView(mViewAutoLogin.getView());
		}
		hasCancelAuto = false;
	}

	/**
	 * Setting hasCancelAuto first makes a reply that arrives later be ignored by autoLogin.
	 */
	private void hideAuto() {	// 取消登录
		hasCancelAuto = true;
		if (mViewAutoLogin != null) {
			mViewAutoLogin.hideView();
		}
		if (mLayoutDialog != null) {
			mLayoutDialog.removeAllViews();
		}
	}

	/**
	 * Slides back, moving right, to the panel that led to the current one. It returns false when
	 * there is none; mCurView then becomes null while the current panel stays visible, because
	 * switchViewAnim shows from when to is null.
	 */
	public boolean showBack() {
		ViewBase from = null;
		if(mCurView != null){
			from = mCurView.getFrom();
		}
		switchViewAnim(mCurView == null ? null : mCurView.getView(), from == null ? null : from.getView(),true);
		mCurView = from;
		return from != null;
	}

	/**
	 * Posts to the UI thread so network callbacks can call it; msg is passed to the view as given.
	 */
	public void showLoading(final Context context, final String msg) {
		ThreadUtils.runOnUiThread(context, new Runnable() {
			public void run() {
				if (mViewLoading != null) {
					mViewLoading.setMessage(msg);
				}
				if (mLayoutPop != null) {
					mLayoutPop.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Uses mContext rather than a parameter, so init must have run; like showLoading, the change
	 * happens later on the UI thread.
	 */
	protected void hideLoading() {
		ThreadUtils.runOnUiThread(mContext, new Runnable() {
			public void run() {
				if (mLayoutPop != null) {
					mLayoutPop.setVisibility(View.GONE);
				}
				if (mViewLoading != null) {
					mViewLoading.hide();
				}
			}
		});
	}

	/**
	 * Reads visibility on the calling thread, so an overlay that showLoading has only just posted
	 * may not count yet.
	 */
	protected boolean isShowingLoading() {
		return mLayoutPop != null && mLayoutPop.getVisibility() == View.VISIBLE;
	}

	/**
	 * Back key rule, acting on key release only. It is ignored while the overlay shows, and a bind
	 * or switch flow cancels at once. A login needs two presses less than 1000 ms apart: a press
	 * at time T and another at T+600 ms cancel, while at T+1500 ms the second press only restarts
	 * the timer.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {// 禁掉返回键
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				if (isShowingLoading()) {
					return true;// 禁掉返回键
				}
				if (mCallType == CALL_BIND_TEMP || mCallType == CALL_SWITCH_USER) {
					if(mWelvarenDialogListener != null)
						mWelvarenDialogListener.onCancel();
					// Returning false leaves the key to the dialog, which is cancelable and
					// closes.
					return false;
				}
				if (System.currentTimeMillis() - mLastClickBackTime < 1000) {
						if(mWelvarenDialogListener != null)
							mWelvarenDialogListener.onCancel();
						return false;
				} else {
					mLastClickBackTime = System.currentTimeMillis();
				}
				return true;

			}
			return false;
		}
	};

	/**
	 * Also resets the back-press timer, so the next dialog again needs two presses to close.
	 */
	protected void clearViews() {
		if (mLayoutDialog != null) {
			mLayoutDialog.removeAllViews();
		}
		mLastClickBackTime = 0;
	}

	/**
	 * Does nothing when the dialog is gone after release or already showing.
	 */
	protected void show() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * Empties the panel area first; the dismiss listener then clears again and restores immersive
	 * mode.
	 */
	public void dismiss() {
		hideAllDialog();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public int getCallType() {
		return mCallType;
	}

	public void setHasEmailUserList(boolean flag) {
		mHasGetEmailUserList = flag;
	}

	public void setHasAllUserList(boolean flag) {
		mHasGetAllUserList = flag;
	}

	/**
	 * Reads the normal accounts from the store unless both cache flags are set. Example: after
	 * showLoginView clears both flags, getAllUserList reloads and sets its flag. The next
	 * getEmailUserList still reloads because its own flag is false, and from then on both return
	 * the cached lists. Any exception returns null.
	 */
	public ArrayList<UserInfo> getEmailUserList() {
		try {
			if (!mHasGetEmailUserList || !mHasGetAllUserList) {
				if (mUserManager != null) {
					mEmailUserList = mUserManager.getNormalUsers();
					mHasGetEmailUserList = true;
				}
			}
			return mEmailUserList;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same caching as getEmailUserList, over every valid account.
	 */
	public ArrayList<UserInfo> getAllUserList() {
		// 审核模式下，只获取邮箱账号
		if (WelvarenLocalConfig.sIsOpenExamineMode && Region.isVietnamArea()) {
			// In examine mode, the Vietnam region lists only normal accounts.
			return getEmailUserList();
		}
		try {
			if (!mHasGetEmailUserList || !mHasGetAllUserList) {
				if (mUserManager != null) {
					mAllUserList = mUserManager.getValidUsers();
					mHasGetAllUserList = true;
				}
			}
			return mAllUserList;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the form and its presenter once and reuses them. Each call clears the list caches,
	 * shows the main login state with the default account filled in, and slides the form in.
	 */
	public void showLoginView() {
		if (mViewLogin == null) {
			mViewLogin = new LoginView(mContext);
			mViewLogin.setViewListener(mViewListener);
			mLoginPresenter = new LoginPresenter(mContext, mViewLogin);
		}
		//清除缓存里的list，再次点击登录时其会显示最新的列表，不会缓存
		BaseLoginAdapterImpl.getInstance().setHasEmailUserList(false);
		BaseLoginAdapterImpl.getInstance().setHasAllUserList(false);
		mViewLogin.showMainLogin();
		mViewLogin.loadDefaultUser();
		showNextViewAnim(mViewLogin.getLoginView());
	}

	/**
	 * Same steps as showLoginView; one form serves both login and switch.
	 */
	protected void showSwitchLogin() {
		if (mViewLogin == null) {
			mViewLogin = new LoginView(mContext);
			mLoginPresenter = new LoginPresenter(mContext, mViewLogin);
			mViewLogin.setViewListener(mViewListener);
		}
		//清除缓存里的list，再次点击登录时其会显示最新的列表，不会缓存
		BaseLoginAdapterImpl.getInstance().setHasEmailUserList(false);
		BaseLoginAdapterImpl.getInstance().setHasAllUserList(false);
		mViewLogin.showMainLogin();
		mViewLogin.loadDefaultUser();
		showNextViewAnim(mViewLogin.getLoginView());
	}


	public void showJustBindRegAccountView(){

	}
	/**
	 * Builds a fresh form on each call and points mLoginPresenter at it, so login-form clicks from
	 * then on go to the presenter of this bind form.
	 */
	public void showBindRegAccountView() {
		if (mViewBindReg != null) {
			mViewBindReg = null;
		}
		mViewBindReg = new LoginView(mContext);
		mViewBindReg.setViewListener(mViewListener);
		mLoginPresenter = new LoginPresenter(mContext, mViewBindReg);
		mViewBindReg.showBindReg();
		showNextViewAnim(mViewBindReg.getLoginView());
	}

	/**
	 * Switches the forgot-password view to type 8 without sliding it in; sendEmail calls it after
	 * a type 7 mail succeeds.
	 */
	public void showForgotPwdRepeatView() {
		if (mViewforgotPwd == null) {
			mViewforgotPwd = new ViewForgetPwd(mContext);
			mForgetPwdPresenter = new ForgetPwdPresenter(mContext, mViewforgotPwd);
			mViewforgotPwd.setOnViewListener(mViewListener);
		}
		mViewforgotPwd.setType(8);
	}

	/**
	 * The mail form of forgot password (type 7); without a forgot-password view, the web page.
	 */
	public void showForgotPwdMailView() {
		if (mViewforgotPwd == null) {
			mViewforgotPwd = new ViewForgetPwd(mContext);
			mForgetPwdPresenter = new ForgetPwdPresenter(mContext, mViewforgotPwd);
			mViewforgotPwd.setOnViewListener(mViewListener);
		}
		if (mViewforgotPwd.getViewForgetPwd() == null) {
			showForgotPwdView();
			return;
		}
		mViewforgotPwd.setType(7);
		showNextViewAnim(mViewforgotPwd.getViewForgetPwd());
	}

	// 显示欢迎登录界面
	protected void showTempWelBackView() {
		// The welcome-back view and its presenter are built once and shared by the temp, normal
		// and bind panels below.
		if (mViewWelBack == null) {
			mViewWelBack = new WelBackView(mContext);
			mWelBackPresenter = new WelBackPresenter(mContext, mViewWelBack);
			mViewWelBack.setListener(mViewListener);
		}
		mViewWelBack.showTempView();
		showNextViewAnim(mViewWelBack.getWelBackView());
	}

	protected void showNormalWelBackView() {
		if (mViewWelBack == null) {
			mViewWelBack = new WelBackView(mContext);
			mWelBackPresenter = new WelBackPresenter(mContext, mViewWelBack);
			mViewWelBack.setListener(mViewListener);
		}
		mViewWelBack.showNormalView();
		showNextViewAnim(mViewWelBack.getWelBackView());
	}

	protected void showBindTempAccountView() {
		if (mViewWelBack == null) {
			mViewWelBack = new WelBackView(mContext);
			mWelBackPresenter = new WelBackPresenter(mContext, mViewWelBack);
			mViewWelBack.setListener(mViewListener);
		}
		mViewWelBack.showTempBindView();
		showNextViewAnim(mViewWelBack.getWelBackView());
	}

	/**
	 * Drops the dialog, panels, context and listener and lets init run again. mUserManager,
	 * mUserInfo and the views cleared by clearLoginView are kept. Until init runs again, show does
	 * nothing.
	 */
	public void release() {
		mIsInitialized = false;
		mLayoutBackGround = null;
		mLayoutPop = null;
		mLayoutDialog = null;
		mViewLoading = null;
		mCurView = null;
		mViewAutoLogin = null;
		mWelvarenDialogListener = null;
		mDialog = null;
		mContext = null;
		LogoutView.release();
	}

	/**
	 * Logs in with a stored access token. With showDialog the auto-login panel appears and the
	 * user may leave it, after which the reply is ignored; without it only the loading overlay
	 * shows. The request is a POST to the auto-login URL with the common parameters and an OAuth
	 * header carrying the token. Success goes to parseLoginResult with type 3, so afterLogin puts
	 * the account in the temp slot only if it is a temp account.
	 */
	public void autoLogin(final Context context, final UserInfo userInfo, final boolean showDialog) {
		if (context == null) {
			Ut.logBaseE("AutoLogin context is null");
			return;
		}
		if (userInfo == null) {
			Ut.toastCenterRoundRectMsg(context, "login failed");
			return;
		}
		if (showDialog) {
			show();
			showAutoLoginView(context, "", userInfo.username);
		} else {
			showLoading(context, BaseLanguageUtils.getValue("登入中..."));
		}
		// Makes afterLogin finish through handleAutoLogin when a login has happened on this device
		// before.
		mIsAutoLogin = true;

		if(sCurrentLoginType==0){
			FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_login_request","start auto login");
		}else {
			FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_switch_request","start auto login");
		}
		RequestInfo conditionInfo =  mAppInfo.getCommonHttpRequestInfo("");
		final HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sAutoLoginUrl).headers(conditionInfo.getHeaders())
				.header("Authorization", "OAuth "+userInfo.access_token)
				.params(conditionInfo.getParams()).build();
		
		HttpHelper.getInstance(3).execute(request, new HttpCallback() {
			public void onSuccess(HttpResponse response) {
				Ut.logBaseI(TAG, "result success");
				// An HTML body is not an API reply. Without the panel it only hides the overlay;
				// with the panel it falls back to the form unless the user already left.
				if (Ut.isHtml(response.getBody())) {
					Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("獲取數據錯誤，請檢查網路！"));

					if (!showDialog) {
						hideLoading();
					} else {
						if(!hasCancelAuto){
							hideAuto();
							onFailAutoLogin(context, userInfo, showDialog,BaseLanguageUtils.getValue("登入失敗，請重新登入"));
						}
					}
					return;
				}
				// Silent branch: most failures pass true to onFailAutoLogin, so the form opens
				// even though the panel was never shown.
				if (!showDialog) {
					//通过本地mAutoUser来自动登录 不通过界面
					hideLoading();
					ResponseParser.parseJson(response.getBody(),new ResponseParser.ParseCallback<JSONObject>(){
						@Override
						public void onSuccess(JSONObject body) {
							parseLoginResult(CALL_BIND_TEMP, body, null);
						}

						@Override
						public void onFailed(String resultMsg, JSONObject result) {
							String code =  ResponseParser.getResultCode(result);
							switch (code) {
								// Code 206 asks for extra verification with the returned
								// oauth_token. Only a cancel fails the login, with no user, so no
								// third-party re-login follows.
								case "206":
									String oauthToken = Ut.getJsonString(result,"oauth_token","");
									OAuthVerifyHelper.showOAuthVerify(mContext, resultMsg, oauthToken, new OAuthVerifyHelper.OAuthVerifyListener() {
										@Override
										public void onContinueLogin() {
											//无需操作
										}

										@Override
										public void onCancelLogin() {
											Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("取消登入"));
											onFailAutoLogin(mContext, null, showDialog,"");
										}
									});
									break;
								case CODE_USERNAME_OR_PASSWORD_ERROR:
									onFailAutoLogin(context, userInfo, true,resultMsg);
									break;
								// Refund codes open the form, on its email tab for plain accounts,
								// then put the refund dialog on top.
								case CODE_REFUND_ACCOUNT:
								case CODE_REFUND_DEVICE:
									if(mDialog!=null){
										show();
										showLoginView();
										if(!userInfo.isTempAccount() && !userInfo.isThirdAccount() && mViewLogin!=null){
											mViewLogin.showEmailLogin();
										}
									}
									showReplenishDialog(context,resultMsg);
									break;
								default:
									onFailAutoLogin(context, userInfo,true,resultMsg);

									// Only unexpected codes are reported; the known ones above are
									// ordinary user-facing outcomes.
									ReportManager.getInstance().reportError(103001,resultMsg,request);
									break;
							}
						}

						@Override
						public void onException(Exception e) {
							// With neither a reply object nor a bundle, parseLoginResult only
							// shows the form.
							parseLoginResult(CALL_BIND_TEMP, null, null);
							onFailAutoLogin(context, userInfo,true, BaseLanguageUtils.getValue("登入失敗，請重新登入"));
						}
					});

				} else {
					// Panel branch: once the user has left the panel, the reply is dropped.
					if(!hasCancelAuto){
						hideAuto();
						ResponseParser.parseJson(response.getBody(),new ResponseParser.ParseCallback<JSONObject>(){
							@Override
							public void onSuccess(JSONObject body) {
								parseLoginResult(CALL_BIND_TEMP, body, null);
							}

							@Override
							public void onFailed(String resultMsg, JSONObject result) {
								String code =  ResponseParser.getResultCode(result);
								switch (code) {
									case "206":
										String oauthToken = Ut.getJsonString(result,"oauth_token","");
										OAuthVerifyHelper.showOAuthVerify(mContext, resultMsg, oauthToken, new OAuthVerifyHelper.OAuthVerifyListener() {
											@Override
											public void onContinueLogin() {
											}

											@Override
											public void onCancelLogin() {
												Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("取消登入"));
												onFailAutoLogin(mContext, null, showDialog,"");
											}
										});
										break;
									case CODE_USERNAME_OR_PASSWORD_ERROR:
										onFailAutoLogin(context, userInfo, showDialog,resultMsg);
										break;
									case CODE_REFUND_ACCOUNT:
									case CODE_REFUND_DEVICE:

										if (mDialog != null) {
											show();
											showLoginView();
											if(!userInfo.isTempAccount() && !userInfo.isThirdAccount() && mViewLogin!=null){
												mViewLogin.showEmailLogin();
											}
										}
										showReplenishDialog(context,resultMsg);
										break;
									default:
										onFailAutoLogin(context, userInfo, showDialog,resultMsg);
										ReportManager.getInstance().reportError(103001,resultMsg,request);
										break;
								}
							}

							@Override
							public void onException(Exception e) {
								parseLoginResult(CALL_BIND_TEMP, null, null);
								onFailAutoLogin(context, userInfo,true, BaseLanguageUtils.getValue("登入失敗，請重新登入"));
							}
						});
					}
				}
			}

			public void onFailure(HttpError error) {
				Ut.logBaseE(TAG, "Auto Login failed");
				// A 401 is reported as an expired token; anything else is reported with its HTTP
				// code and message.
				if(error.getCode()==401){
					ReportManager.getInstance().reportError(103002,"token expired",request);
				}else {
					ReportManager.getInstance().reportError(303003,error.getCode(),error.getMessage(),request);
				}
				if (!showDialog) {
					hideLoading();
					onFailAutoLogin(context, userInfo,true, BaseLanguageUtils.getValue("登入失敗，請重新登入"));
				} else {
					// The user already left the panel, so the failure is dropped.
					if (hasCancelAuto) {
						return;
					}
					hideAuto();
					onFailAutoLogin(context, userInfo, showDialog,BaseLanguageUtils.getValue("登入失敗，請重新登入"));
				}
			}
		});
	}

	// IOS登录
	public void showIosLoginView(final Context context, int loginType) {
		// Default Apple flow: a successful page result passes the identity token and authorization
		// code to iosLogin; any other code ends without further action.
		showIosLoginView(context,loginType,new SsjjHaiWaiListener() {
			@Override
			public void onCallback(int code, String msg, SsjjHaiWaiParams param) {
				if(code == 0){
					String token = param.getStringParam("idToken");
					String authorizationCode = param.getStringParam("authorizationCode");
					iosLogin(token, authorizationCode);
				}
			}
		});
	}
	/**
	 * Opens Apple's authorization page in a WebDialog. The server's Apple login URL doubles as
	 * redirect_uri, the reply carries both a code and an id_token in the URL fragment, and a
	 * random 16-character state goes along. loginType is kept in sIosLoginType, so iosLogin knows
	 * whether to bind the temp account (5). An empty client id stops here with a log toast.
	 */
	public void showIosLoginView(final Context context, int loginType,final SsjjHaiWaiListener listener) {
		if (context == null) {
			return;
		}
		sIosLoginType = loginType;
		String clientId = WelvarenLocalConfig.sIosClientId;
		if (Ut.isStringEmpty(clientId)) {
			Ut.showLogToast(context, "IOS 登录失败，联系示例技术，配置IOS clientId");
			return;
		}
		String redirectUri = ApiUrls.sIosLoginUrl;

		String state = Ut.getRandomCharAndNum(16);
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("redirect_uri", redirectUri);
		params.put("response_type", "code id_token");
		params.put("response_mode", "fragment");
		params.put("state", state);
		String authUrl = "https://appleid.apple.com/auth/authorize?" + UrlUtils.buildQuery(params);
		authUrl = BgpManager.transformBgpUrl(authUrl);
		Ut.logBaseI("AppleLogin", "IOS request Url:" + authUrl);
		// The dialog uses mContext, not the context argument.
		WebDialog webDialog = new WebDialog(mContext, authUrl, new IosLoginWelvarenDialogListenerImpl(listener));
		webDialog.show(BaseLanguageUtils.getValue("Apple登錄"));
	}

	/**
	 * twitter 登录
	 *
	 * @param context
	 * @param loginType
	 */
	public void showTwitterLoginView(final Context context, int loginType) {
		showLoading(context, BaseLanguageUtils.getValue("登入中..."));
		sTwitterLoginType = loginType;
		RequestInfo requestInfo = AppInfo.getInstance().getCommonHttpRequestInfo("", false, false);
		final HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sInitiateTwitterLoginUrl).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams()).build();
		HttpHelper.getInstance(5).execute(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				hideLoading();
				ResponseParser.parseString(response.getBody(), new ResponseParser.ParseCallback<String>() {
					@Override
					public void onSuccess(String body) {
						String authUrl = body;
						if (!Ut.isStringEmpty(authUrl)) {
							Ut.logBaseI(TAG, "Twitter request Url:" + authUrl);
							WebDialog webDialog = new WebDialog(mContext, authUrl,
									BaseLoginAdapterImpl.this.new TwitterLoginWelvarenDialogListenImpl());
							webDialog.show(BaseLanguageUtils.getValue("Twitter登錄"));
						} else {
							Ut.logBaseE(TAG, "twitter login failed");
						}
					}

					@Override
					public void onFailed(String resultMsg, JSONObject result) {
						// 控制台日志输出
						Ut.logBaseE(TAG, "twitter login failed, resultMsg = " + resultMsg);
					}

					@Override
					public void onException(Exception e) {
						// 控制台日志输出
						Ut.logBaseE(TAG, "twitter login failed, error :" + e.getMessage());
					}
				});
			}

			@Override
			public void onFailure(HttpError error) {
				hideLoading();
				ReportManager.getInstance().reportError(303025,error.getCode(),error.getMessage(),request);
				// 控制台日志输出
				Ut.logBaseE(TAG, "twitter login failed: " + error.getMessage());
			}
		});
	}
	
	/**
	 * 通过第三方账号在线下载的账号，当在线自动登陆失败时，可通过第三方授权自动登陆
	 * 
	 * @param userInfo
	 */
	protected void loginByThirdParty(UserInfo userInfo) {

		// Picks the provider from a marker in the user name and starts a fresh authorization with
		// it, first resetting that provider's type so the result is a normal login, not a bind.
		// The markers are checked Facebook first, then Google, Apple, Twitter, VK and Huawei.
		// Example: a name containing @vk logs out of VK and calls vkLoginBegin. A null user or a
		// name with none of these markers does nothing.
		if (userInfo != null) {
			if (userInfo.username.contains("@facebook")) {
				sFBLoginType = 10;
				FacebookEntry.getInstance().login((Activity) mContext, new ResultCallback() {
					@Override
					public void onCallback(int resultCode, String resultMsg, ThirdParams data) {
						if (resultCode == 0) {
							if (data != null) {
								String fbToken = data.getString("facebookLoginToken");
								if (!Ut.isStringEmpty(fbToken)) {
									fbLogin(fbToken);
								}
							}
						} else if (resultCode == 1) {
							Ut.toastCenterRoundRectMsg(mContext, resultMsg);
						}
					}
				});
			} else if (userInfo.username.contains("@google")) {
				sGLoginType = 9;
				GoogleEntry.getInstance().logout();
				GoogleEntry.getInstance().login((Activity)mContext);
			} else if (userInfo.username.contains("@apple")) {
				showIosLoginView(mContext, 12);
			} else if (userInfo.username.contains("@twitter")) {
				showTwitterLoginView(mContext, 13);
			} else if (userInfo.username.contains("@vk")) {
				sVKLoginType = 11;
				VkEntry.getInstance().logout();
				vkLoginBegin();
			} else if(userInfo.username.contains("@huawei")){
				sHuaWeiLoginType=14;
				HuaWeiEntry.getInstance().login((Activity) mContext, new ResultCallback() {
					@Override
					public void onCallback(int resultCode, String resultMsg, ThirdParams data) {
						if(resultCode==0){
								if (data != null) {
									String hwToken = data.getString("huaWeiToken");
									if (!Ut.isStringEmpty(hwToken)) {
										getInstance().huaWeiLogin(hwToken);
									}
								}
						}else{
							Ut.toastMsg(mContext,resultMsg);
						}
					}
				});
			}
		}
	}

	// 账号登录
	public void accountLogin(String username, String password) {
		// Starts an email account login. The tag records the credentials and type 1, which
		// parseLoginResult later receives. The handler is built with sSsjjLoginType (0), which
		// selects the report codes and the provider logout on failure.
		mLoginTag = new LoginTag();
		mLoginTag.userName = username;
		mLoginTag.password = password;
		String msg = BaseLanguageUtils.getValue("登入中...");
		mLoginTag.loginType = 1;
		if (msg != null) {
			showLoading(mContext, msg);
		}
		if (mLoginTag != null) {
			mIsAutoLogin = false;
			HttpRequest request = createAccountLoginParams(mLoginTag.userName, mLoginTag.password);


			HttpHelper.getInstance(5).execute(request, new DefaultLoginResultHandler(sSsjjLoginType,request));
		}
	}

	/**
	 * Returns false without sending when context is null or the address fails Ut.isEmail, with a
	 * toast in the latter case; otherwise it returns what EMailVerify.sendVerifyEmail returns.
	 */
	@Override
	public boolean sendEmailVerify(final Context context,final String email,String id, final String data, final String apiCode, final String rcVCode, EMailVerify.EmailSendType sendType, EMailVerify.ISendEmailCallback httpListener) {
		if (context == null) {
			return false;
		}

		if (!Ut.isEmail(email)) {
			Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("輸入郵箱地址錯誤，請重新輸入"));
			return false;
		}
		return EMailVerify.sendVerifyEmail(email,id, data, apiCode, rcVCode, sendType, httpListener);
	}

	@Override
	public void uploadEmail(final Context context, final SsjjHaiWaiListener listener) {
		// The dialog is created once per activity and reused, while the view is rebuilt on each
		// call. Success closes the dialog. A failure keeps it open and toasts any non-empty
		// message. Closing reports code 1 "bind cancel". The caller's listener sees every result.
		if (!(context instanceof Activity)) {
			return;
		}
		if(mCollectEmailDialog==null || mCollectEmailDialog.getOwnerActivity()!=context){
			mCollectEmailDialog = DialogUtil.createDialog((Activity)context);
		}
		mCollectEmailView = new CollectEmailView(context);
		mCollectEmailView.setOnCollectEmailListener(new CollectEmailView.OnCollectEmailListener() {
			@Override
			public void onCollect(String email, String emailCode) {
				uploadEmailRequest(context, email, emailCode, getUserInfo().access_token, new SsjjHaiWaiListener() {
					@Override
					public void onCallback(int code, String msg, SsjjHaiWaiParams param) {
						if(code==0){
							mCollectEmailDialog.dismiss();
						}else {
							if(!Ut.isStringEmpty(msg))
							Ut.toastMsg(mContext,msg);
						}
						if(listener!=null)listener.onCallback(code,msg,param);
					}
				});
			}

			@Override
			public void onClose() {
				mCollectEmailDialog.dismiss();
				if(listener!=null)listener.onCallback(1,"bind cancel",null);
			}
		});
		DialogUtil.attachView((Activity)context,mCollectEmailDialog,mCollectEmailView,true);
		mCollectEmailDialog.show();



	}

	/**
	 * 发送找回密码邮件
	 *
	 * @param context
	 */
	public void sendEmail(final Context context, final int type, final String email, final SsjjHaiWaiListener listener) {

		// Sends a password-reset mail to email. On a parsed success, type 7 also moves the
		// forgot-password view to its repeat step, and the listener gets code 0; a parsed failure
		// gives code 1. An unsuccessful HTTP status, an empty body, an invalid-token body or a
		// network failure only toast, without calling the listener.
		if (context == null) {
			return;
		}
		getInstance().showLoading(mContext, BaseLanguageUtils.getValue("正在發送信件"));
		AppInfo appInfo  = AppInfo.getInstance();
		RequestInfo requestInfo =  appInfo.getCommonHttpRequestInfo("");
		HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sFindPasswordUrl).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams()).param("email", email).param("is_ajax", "yes").param("sdkVersion", Version.getPlatSdkVersion())
				.build();
		HttpHelper.getInstance(10).execute(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				hideLoading();

				if (response.isSuccessful()) {
					String responseStr = response.getBody();
					if (responseStr != null && !"".equals(responseStr)) {
						// A body equal to LoginConstants.INVALID_TOKEN means the session expired,
						// so the user is told to log in again and nothing is parsed.
						if (responseStr.equals(LoginConstants.INVALID_TOKEN)) {// 重新登录
							Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("驗證過期，請重新登錄"));
							return;
						}
						ResponseParser.parseString(response.getBody(),new ResponseParser.ParseCallback<String>(){
							@Override
							public void onSuccess(String body) {
								String msg = body;
								if (type == 7) {
									showForgotPwdRepeatView();
								}
								Ut.toastCenterRoundRectMsg(mContext, msg);
								if(listener!=null)listener.onCallback(0,"send mail successful",null);
							}

							@Override
							public void onFailed(String resultMsg, JSONObject result) {
								Ut.toastCenterRoundRectMsg(mContext, resultMsg);
								if(listener!=null)listener.onCallback(1,resultMsg,new SsjjHaiWaiParams());
							}

							@Override
							public void onException(Exception e) {
								Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("加載數據失敗"));
								if(listener!=null)listener.onCallback(1, BaseLanguageUtils.getValue("綁定失敗！"),new SsjjHaiWaiParams());
							}
						});
					} else {
						Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("加載數據失敗"));
					}
				} else {
					Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("加載數據失敗"));
				}
			}

			@Override
			public void onFailure(HttpError error) {
				hideLoading();
				Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("加載數據失敗"));
			}
		});
	}

	/**
	 * 上传用户邮箱信息
	 *
	 * @param email 用户邮箱名
	 * @param listener
	 */
	public void uploadEmailRequest(final Context context, final String email, final String code, final String accessToken, final SsjjHaiWaiListener listener) {
		// Binds an email to the logged-in account. Checks run in this order: context, address
		// format, code, token, encoded name. Each failed check toasts and returns without calling
		// the listener. The email goes encoded as user_name, together with the code and an OAuth
		// header.
		if (context == null) {
			return;
		}
		if (!Ut.isEmail(email)) {
			Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("輸入郵箱地址錯誤，請重新輸入"));
			return;
		}

		if(Ut.isStringEmpty(code)){
			Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("請輸入郵箱驗證碼"));
			return;
		}

		if(Ut.isStringEmpty(accessToken)){
			Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("請先登錄遊戲"));
			return;
		}

		String encodeEmail = EncodeUtil.encode(email);
		if (StringUtils.isInvalidUsername(encodeEmail)) {
			Ut.toastCenterRoundRectMsg(context, BaseLanguageUtils.getValue("用戶名輸入錯誤，請重新輸入"));
			return;
		}
		RequestInfo requestInfo =  mAppInfo.getCommonHttpRequestInfo("");
		final HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sEmailBindThirdAccountUrl).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams())
				.param("user_name", encodeEmail)
				.param("verify_code", code)
				.header("Authorization","OAuth "+accessToken).build();
		HttpHelper.getInstance().execute(request, new HttpCallback() {

			@Override
			public void onSuccess(HttpResponse response) {
				Ut.logBaseI(TAG, "bind 信息：" + response.getBody());
				if (response.isSuccessful()) {
					ResponseParser.parseString(response.getBody(),new ResponseParser.ParseCallback<String>(){
						@Override
						public void onSuccess(String body) {
									// Success is logged before the listener runs.
									SdkManager.getInstance().logUploadEmailSuc(context);
									if(listener!=null)listener.onCallback(0, BaseLanguageUtils.getValue("綁定成功！"),new SsjjHaiWaiParams());
						}

						@Override
						public void onFailed(String resultMsg, JSONObject result) {
							if(listener!=null)listener.onCallback(1, resultMsg,new SsjjHaiWaiParams());
						}

						@Override
						public void onException(Exception e) {
							if(listener!=null)listener.onCallback(1, BaseLanguageUtils.getValue("綁定失敗！"),new SsjjHaiWaiParams());
						}
					});

				} else {
					if(listener!=null)listener.onCallback(1, BaseLanguageUtils.getValue("綁定失敗！"),new SsjjHaiWaiParams());
				}
			}

			@Override
			public void onFailure(HttpError error) {
				if(listener!=null)listener.onCallback(1, BaseLanguageUtils.getValue("獲取數據錯誤，請檢查網路！"),new SsjjHaiWaiParams());
			}
		});
	}

	/**
	 * Fallback recovery: the mobile site's find-by-email page in a WebDialog with no listener.
	 */
	public void showForgotPwdView() {
		String url = SiteConfig.sMobileSite + "user/ucenter/find_by_email";
		WebDialog findPwdWebDialog = new WebDialog(mContext, url, null);
		findPwdWebDialog.show(BaseLanguageUtils.getValue("找回密碼"));
	}

	/**
	 * Changes a password with a verify code; the name and both passwords are encoded like the
	 * login request. With a null listener the reply is not parsed.
	 */
	public void changePassword(String userName, String password, String confirmPassword, String verifyCode, final SsjjHaiWaiListener listener) {
		RequestInfo requestInfo = AppInfo.getInstance().getCommonHttpRequestInfo("");
		HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sChangePasswordUrl).setFlag(true).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams())
				.param("user_name", EncodeUtil.encode(userName))
				.param("user_pwd", EncodeUtil.encode(password))
				.param("confirm_user_pwd", EncodeUtil.encode(confirmPassword))
				.param("verify_code", verifyCode).build();
		HttpHelper.getInstance().execute(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				if (listener != null) {
					ResponseParser.parseString(response.getBody(), new ResponseParser.ParseCallback<String>() {
						@Override
						public void onSuccess(String body) {
							listener.onCallback(0, "password change successful", null);
						}

						@Override
						public void onFailed(String resultMsg, JSONObject result) {
							Ut.logBaseE(TAG, "password change failed, errMsg = " + resultMsg);
							listener.onCallback(1, resultMsg, null);
						}

						@Override
						public void onException(Exception e) {
							Ut.logBaseE(TAG, "password change exception, errMsg = " + e.getMessage());
							listener.onCallback(1, "password change failed:" + e.getMessage(), null);
						}
					});
				}
			}

			@Override
			public void onFailure(HttpError error) {
				if (listener != null) {
					listener.onCallback(1, "password change request exception:" + error.getMessage(), null);
				}
			}
		});
	}

	/**
	 * Deletes the logged-in account through CancelUserManager. On success it marks the deletion,
	 * clears the list caches, logs out of Google, Facebook or VK when the name carries their
	 * marker, and removes the account from the store. It also empties the normal slot when that
	 * slot holds the same suid. The listener then gets the original result.
	 */
	@Override
	public void cancelUser(final Context context, final SsjjHaiWaiListener listener){
		if(!isLogin()){
			if(listener!=null){
				listener.onCallback(1,"Cancel user failed,please login first",null);
			}
			return;
		}
		CancelUserManager.requestCancelUser(context, new SsjjHaiWaiListener() {
			@Override
			public void onCallback(int code, String msg, SsjjHaiWaiParams param) {
				//success刷新本地记录
				if(code==0){
					mIsDeleteAccount = true;
					setHasEmailUserList(false);
					setHasAllUserList(false);
					UserAccountManager userAccountManager = getUserManager();
					UserInfo currentUserInfo = getUserInfo();
					if(currentUserInfo!=null){
						logoutThirdAccountByUserName(currentUserInfo.username);
						userAccountManager.removeUser(currentUserInfo);
						UserInfo userInfo = userAccountManager.getUserInfo(UserAccountManager.normalAccountType);
						if(userInfo!=null){
							// Prefixing an empty string turns a null suid into the text "null", so
							// the comparison cannot throw.
							if(("" + currentUserInfo.suid).equalsIgnoreCase(userInfo.suid)) {
								userAccountManager.putUserInfo(null,UserAccountManager.normalAccountType);
							}
						}
					}
				}
				if(listener!=null){
					listener.onCallback(code,msg,param);
				}
			}
		});
	}

	/**
	 * Sends the deletion request with the current account's token. Password, verify code and
	 * authorization code are added only when non-empty, the password encoded.
	 */
	public void cancelUserRequest(final Context context, final String password, final String verifyCode, final String authorizationCode, final SsjjHaiWaiListener listener) {

		if (context == null) {
			return;
		}
		RequestInfo requestInfo =  mAppInfo.getCommonHttpRequestInfo("");
		HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sCancelUserUrl).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams())
				.header("Authorization", "OAuth " + getUserInfo().access_token)
				.build();

		if(!Ut.isStringEmpty(verifyCode)) {
			request.getRequestInfo().addParam("verify_code", verifyCode);
		}
		if(!Ut.isStringEmpty(password)) {
			request.getRequestInfo().addParam("user_pwd", EncodeUtil.encode(password));
		}
		if(!Ut.isStringEmpty(authorizationCode)){
			request.getRequestInfo().addParam("authorizationCode",authorizationCode);
		}
		HttpHelper.getInstance().execute(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				Ut.logBaseI(TAG, "Cancel User 信息：" + response.getBody());
				if (response.isSuccessful()) {
					ResponseParser.parseString(response.getBody(),new ResponseParser.ParseCallback<String>(){
						@Override
						public void onSuccess(String body) {
							if(listener!=null)listener.onCallback(0, BaseLanguageUtils.getValue("注销成功！"),new SsjjHaiWaiParams());
						}

						@Override
						public void onFailed(String resultMsg, JSONObject result) {
							if(listener!=null)listener.onCallback(1, resultMsg,new SsjjHaiWaiParams());
						}

						@Override
						public void onException(Exception e) {
							if(listener!=null)listener.onCallback(1, BaseLanguageUtils.getValue("注销失败！"),new SsjjHaiWaiParams());
						}
					});


				} else {
					if(listener!=null)listener.onCallback(1, BaseLanguageUtils.getValue("注销失败！"),new SsjjHaiWaiParams());
				}
			}

			@Override
			public void onFailure(HttpError error) {
				if(listener!=null)listener.onCallback(1, BaseLanguageUtils.getValue("獲取數據錯誤，請檢查網路！"),new SsjjHaiWaiParams());
			}
		});
	}

	/**
	 * Either starts a Google sign-in, whose result arrives in the callback from
	 * setThirdLoginCallback, or a temp-account login.
	 */
	protected void startSilentLogin(Context context) {
		if (WelvarenLocalConfig.sUseGoogleSilentLogin) {
			sGLoginType = 9;
			GoogleEntry.getInstance().login((Activity) context);
		} else {
			tempLogin(context);
		}
	}

	/**
	 * When the device id passes isValidDeviceId, AppInfo first fetches the uid and updates the
	 * device id, and the temp login runs once that finishes. An empty or all-zero id goes straight
	 * to the temp login.
	 */
	public void tempLogin(final Context context) {
		if (isValidDeviceId(mAppInfo.getDeviceId())) {
			mAppInfo.getUidAndUpdateDeviceId(mContext, new AppInfo.UidListener() {
				@Override
				public void onFinish(String uid) {
					tempUserLogin(context);
				}
			});
		} else {
			tempUserLogin(context);
		}
	}

	// 试玩登录
	protected void tempUserLogin(final Context context) {
		//启用了验证码且本机未注册过游客时，先进行验证码验证
		if(ConfigManager.getInstance().isCaptchaEnabled() && !mUserManager.hasTempRegister(context)){
			// A captcha comes first only when captchas are enabled and this device has not
			// registered a temp account. Passing it, or a result saying no check is needed,
			// continues to tempLoginCore. A load error, a failed check or a cancel only logs, so
			// no request is sent and the form does not open.
			CaptchaCenter.getInstance().showHWCaptcha(context, "", "1", new CaptchaCenter.IHWCaptchaResultListener() {
				@Override
				public void onLoadErr(String verifyType) {
					Ut.logBaseI("onLoadErr:" + verifyType);
				}

				@Override
				public void onVerifySuc(String verifyType, String verifyUserName, String verifyData, String thirdResult, String apiCode, String rcVCode) {
					Ut.logBaseI("onVerifySuc");
					tempLoginCore(context,verifyData,thirdResult);
				}

				@Override
				public void onVerifyFail(String verifyType, String rcVCode, String thirdResult) {
					Ut.logBaseI("onVerifyFail:"+verifyType+"json:"+thirdResult);
				}

				@Override
				public void onVerifyCancel(String verifyType) {
					Ut.logBaseI("onVerifyCancel:"+verifyType);
				}

				@Override
				public void onNoVerify(String verifyType) {
					Ut.logBaseI("onNoVerify");
					tempLoginCore(context,"","");
				}
			});
		}else{
			tempLoginCore(context,"","");
		}
	}

	/**
	 * Posts the temp login with the optional captcha values. A parsed success records that the
	 * device has a temp account and stores the result with type 2, so afterLogin files it in the
	 * temp slot.
	 */
	private void tempLoginCore(final Context context,String verifyId,String verifyData){
		if(sCurrentLoginType==0){
			FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_login_request","start temp user login");
		}else {
			FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_switch_request","start temp user login");
		}

		showLoading(context, BaseLanguageUtils.getValue("遊客登入..."));
		RequestInfo requestInfo = mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request = new HttpRequest.HttpRequestBuilder()
				.method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sTempLoginUrl)
				.headers(requestInfo.getHeaders())
				.params(requestInfo.getParams()).build();
		if(!Ut.isStringEmpty(verifyId)){
			request.getRequestInfo().addParam("verify_id",verifyId);
		}
		if(!Ut.isStringEmpty(verifyData)){
			request.getRequestInfo().addParam("verify_data",verifyData);
		}


		HttpHelper.getInstance(3).execute(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				hideLoading();
				String body = response.getBody();
				Ut.logBaseI(TAG, "result success");
				// An HTML body is treated as a network error.
				if (Ut.isHtml(body)) {
					onTempLoginFail(BaseLanguageUtils.getValue("獲取數據錯誤，請檢查網路！"), "-1");
					ReportManager.getInstance().reportError(303005,"temp login return html");
					return;
				}

				ResponseParser.parseJson(body,new ResponseParser.ParseCallback<JSONObject>(){
					@Override
					public void onSuccess(JSONObject body) {
						if(mUserManager!=null){
							mUserManager.setTempRegister(context,true);
						}
						parseLoginResult(2, body, null);
					}

					@Override
					public void onFailed(String resultMsg, JSONObject result) {
						String code =  ResponseParser.getResultCode(result);
						// Code 206 asks for extra verification; cancelling it falls back to the
						// form.
						if ("206".equalsIgnoreCase(code)) {
							String oauthToken = Ut.getJsonString(result,"oauth_token","");
							OAuthVerifyHelper.showOAuthVerify(mContext, resultMsg, oauthToken, new OAuthVerifyHelper.OAuthVerifyListener() {
								@Override
								public void onContinueLogin() {
									//无需操作
								}

								@Override
								public void onCancelLogin() {
									onTempLoginFail(BaseLanguageUtils.getValue("登錄取消"), "-1");
								}
							});
						} else if(code.startsWith("20") && code.length()==4){
							//自动登录情况下，账号已被绑定，不会toast提示了，除非sShowBoundTempAccountAutoLoginFailedToast设置为true
							if(mIsSilentLogin && !WelvarenLocalConfig.sShowBoundTempAccountAutoLoginFailedToast){
								// Four-character codes starting with 20, such as 2003, mean the
								// temp account is already bound elsewhere. During a silent login
								// the toast is hidden unless the config asks for it.
								onTempLoginFail(resultMsg,code,false);
							}else{
								//非自动登录失败 或 显示toast
								onTempLoginFail(resultMsg,code,true);
							}

							// Clearing silent mode also stops the Google callback from reopening
							// the form on its own.
							mIsSilentLogin = false;
						}else if(CODE_REFUND_ACCOUNT.equals(code) || CODE_REFUND_DEVICE.equals(code)){

							// Refund codes open the form only when the dialog is not already up,
							// then show the refund dialog.
							if (mDialog == null || !mDialog.isShowing()) {
								show();
								showLoginView();
							}
							showReplenishDialog(context,resultMsg);
						}else{
							ReportManager.getInstance().reportError(103004,resultMsg,request);
							onTempLoginFail(resultMsg,code);
						}
					}

					@Override
					public void onException(Exception e) {
						onTempLoginFail(BaseLanguageUtils.getValue("遊客登入失敗"), "-1");
						ReportManager.getInstance().reportError(103004,e.getMessage(),request);
					}
				});
				// Makes the form reread the account lists the next time it shows.
				setHasEmailUserList(false);
				setHasAllUserList(false);
			}

			@Override
			public void onFailure(HttpError error) {
				onTempLoginFail(BaseLanguageUtils.getValue("獲取數據錯誤，請檢查網路！"), "-1");
				ReportManager.getInstance().reportError(303005,error.getCode(),error.getMessage(),request);
			}
		});
	}

	/**
	 * Ends an auto login. A temp account started from login stays on the temp welcome-back panel
	 * when the config asks for it; otherwise the game gets the bundle and the dialog closes.
	 * Either way mIsAutoLogin is reset.
	 */
	protected void handleAutoLogin(UserInfo currentUserInfo, Bundle bundle) {
		if (currentUserInfo.isTempAccount() && WelvarenLocalConfig.sAutoShowTempWelBackView && mCallType == CALL_LOGIN) {
			mIsSilentLogin = false;
			showTempWelBackView();
		} else {
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onComplete(bundle);
			}
			dismiss();
		}
		mIsAutoLogin = false;
	}

	protected void onTempLoginFail(String msg, String errorCode) {
		onTempLoginFail(msg,errorCode,true);
	}

	/**
	 * Hides the overlay and toasts the message, or a default when it is empty, when showToast is
	 * true; the form opens if the dialog is not up. The third-party re-login for a bound temp
	 * account runs only when the config enables it and the dialog exists.
	 */
	protected void onTempLoginFail(String msg, String errorCode,boolean showToast) {
		hideLoading();
		if (Ut.isStringEmpty(msg)) {
			msg = BaseLanguageUtils.getValue("遊客登入失敗，請用註冊或者用正式帳號登錄！");
		}
		if(showToast)
			Ut.toastCenterRoundRectMsg(mContext, msg);
		if (mDialog != null) {
			if (!mDialog.isShowing()) {
				show();
				showLoginView();
			}
			if (WelvarenLocalConfig.sLoginThirdAccountAfterAutoFailed) {
				loginWithThirdAccountAfterAutoFailure(errorCode);
			}
		}
	}

	private static class DataRequest {
	}

	/**
	 * Builds the email login POST: the common headers and parameters, a redirect_uri header,
	 * action login, and the name and password passed through EncodeUtil.
	 */
	protected HttpRequest createAccountLoginParams(String userName, String password) {
		RequestInfo requestInfo =  mAppInfo.getCommonHttpRequestInfo("",false,false);
		HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST).url(ApiUrls.sAccountLoginUrl)
				.header("redirect_uri", SiteConfig.sRedireceSite).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams())
				.param("_a", "login")
				.param("user_name", EncodeUtil.encode(userName))
				.param("user_pwd", EncodeUtil.encode(password)).build();
		return request;
	}

	/**
	 * Same shape with action reg, the confirmation and the verify code; type 6 also sends
	 * tmp_user_name to name the temp account being bound.
	 */
	protected HttpRequest createAccountRegisterParams(int loginType, String userName, String password, String confirmPassword, String verifyCode, String tempUserName) {
		RequestInfo requestInfo =  mAppInfo.getCommonHttpRequestInfo("",false,false);
		HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST).url(ApiUrls.sAccountRegisterUrl).setFlag(true)
				.header("redirect_uri", SiteConfig.sRedireceSite).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams())
				.param("_a", "reg")
				.param("user_name", EncodeUtil.encode(userName))
				.param("user_pwd", EncodeUtil.encode(password))
				.param("confirm_user_pwd", EncodeUtil.encode(confirmPassword))
				.param("verify_code", verifyCode).build();

		if(loginType == 6){
			request.getRequestInfo().addParam("tmp_user_name", tempUserName);
		}
		return request;
	}

	/**
	 * Type 4 registers a new account. Type 6 registers and binds, and needs a logged-in temp
	 * account; a logged-in non-temp account, or no login, toasts and returns. Any other type still
	 * sends a register request with tag type 0. The captcha id and data are added only when
	 * non-empty, and the reply goes through DefaultLoginResultHandler like a login.
	 */
	public void accountRegister(int loginType, String userName, String password, String confirmPassword, String verifyCode, String id, String data) {
		String msg = "";
		mLoginTag = new LoginTag();
		mLoginTag.userName = userName;
		mLoginTag.password = password;
		mLoginTag.confirmPassword = confirmPassword;
		if(loginType == 4){
			mLoginTag.loginType = 4;
			msg = BaseLanguageUtils.getValue("註冊中...");
		}else if(loginType == 6){
			mLoginTag.loginType = 6;
			msg = BaseLanguageUtils.getValue("註冊並綁定中...");
			//登录状态
			if(getUserInfo().isAvailable()){
				if(getUserInfo().isTempAccount()){
					mLoginTag.tmpUserName = getUserInfo().username;
					mLoginTag.bindFlag = "1";
					mLoginTag.suid = getUserInfo().suid;

				}else{
					msg = null;
					mLoginTag = null;
					Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("該帳號無需綁定"));
					return;
				}
			}else{
				mLoginTag = null;
				msg = null;
				Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("請先登錄"));
				return;
			}
		}

		if (msg != null) {
			showLoading(mContext, msg);
		}
		if (mLoginTag != null) {
			mIsAutoLogin = false;
			HttpRequest request = createAccountRegisterParams(loginType, mLoginTag.userName, mLoginTag.password, mLoginTag.confirmPassword, verifyCode, mLoginTag.tmpUserName);
			if(!Ut.isStringEmpty(id)){
				request.getRequestInfo().addParam("verify_id",id);
			}
			if(!Ut.isStringEmpty(data)) {
				request.getRequestInfo().addParam("verify_data", data);
			}
			HttpHelper.getInstance(5).execute(request, new DefaultLoginResultHandler(sSsjjLoginType,request));
		}
	}

	/**
	 * Never returns null: with nobody logged in it returns a new empty UserInfo that is not
	 * stored, so callers can read fields without checks.
	 */
	public UserInfo getUserInfo(){
		if(mUserInfo == null){
			return new UserInfo();
		}
		return mUserInfo;
	}

	/**
	 * Only Google, Facebook and VK sessions are closed; other markers do nothing.
	 */
	private void logoutThirdAccountByUserName(String username) {
		if (username.contains("@google")) {
			GoogleEntry.getInstance().logout();
		} else if (username.contains("@facebook")) {
			FacebookEntry.getInstance().logout();
		} else if (username.contains("@vk")) {
			VkEntry.getInstance().logout();
		}
	}

	/**
	 * Compares against the current values of the static types, Google first, then Facebook, then
	 * VK.
	 */
	private void logoutThirdAccountByLoginType(int loginType) {
		if (loginType == sGLoginType) {
			GoogleEntry.getInstance().logout();
		} else if (loginType == sFBLoginType) {
			FacebookEntry.getInstance().logout();
		} else if (loginType == sVKLoginType) {
			VkEntry.getInstance().logout();
		}
	}

	/**
	 * Clears the temp and normal slots whose user name equals userName, ignoring case, then
	 * removes that name from the saved account list. A null or blank name, or a missing store,
	 * does nothing.
	 */
	private void logoutByName(String userName){
		if(userName != null && userName.trim().length() != 0 && mUserManager != null){

			UserInfo userInfo = mUserManager.getUserInfo(UserAccountManager.tempAccountType);
			if(userInfo != null && userName.equalsIgnoreCase(userInfo.username)){
				mUserManager.putUserInfo(null,UserAccountManager.tempAccountType);
			}

			userInfo = mUserManager.getUserInfo(UserAccountManager.normalAccountType);
			if(userInfo != null && userName.equalsIgnoreCase(userInfo.username)){
				mUserManager.putUserInfo(null,UserAccountManager.normalAccountType);
			}

			//本地切换帐号列表移除账号
			mUserManager.removeUserByName(userName);
		}
	}

	/**
	 * Credentials and bind data of the login in progress; loginType is what parseLoginResult
	 * receives for the reply.
	 */
	private static class LoginTag {
		int loginType = 0;
		String userName = null;
		String password = null;
		String confirmPassword = null;
		String tmpUserName = null;
		String bindFlag = null;
		String suid = null;
	}

	/**
	 * Posts the Apple identity token and authorization code. With sIosLoginType 5 it adds the
	 * current token as an OAuth header and bind_tmp_user=yes, which binds the temp account;
	 * otherwise it sends bind_tmp_user=no.
	 */
	protected void iosLogin(String token, String code) {
		Ut.logBaseI("AppleLogin", "ios login start");
		showLoading(mContext, BaseLanguageUtils.getValue("登入中..."));
		RequestInfo requestInfo=mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request=new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sIosLoginUrl).setFlag(true).headers(requestInfo.getHeaders()).params(requestInfo.getParams())
				.param("identityToken",token).param("authorizationCode",code).build();
		if (sIosLoginType == 5) {
			request.getHeaders().put("Authorization", "OAuth "+getUserInfo().access_token);
			request.getRequestInfo().addParam("bind_tmp_user","yes");
		}else{
			request.getRequestInfo().addParam("bind_tmp_user","no");
		}
		mLoginTag = new LoginTag();
		mLoginTag.loginType = sIosLoginType;
		HttpHelper.getInstance(5).execute(request,new DefaultLoginResultHandler(sIosLoginType,request));
	}

	/**
	 * Returns at once while the loading overlay shows, so a second result does not start a
	 * parallel request. Type 5 turns the request into a bind of the current temp account by adding
	 * its name, an OAuth header with its token, and bind_tmp_user=yes.
	 */
	protected void googleLogin(String token) {
		LoadingView loading =mViewLoading;
		if(loading != null && loading.layoutAll != null && loading.layoutAll.getVisibility() == View.VISIBLE){
			return;
		}
		showLoading(mContext, BaseLanguageUtils.getValue("登入中..."));
		RequestInfo requestInfo=mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request=new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sGoogleLoginUrl).setFlag(true).header("redirect_uri", ApiUrls.sThirdRedirectUri).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams()).param("id_token",token).build();
		if (sGLoginType == 5) {
			request.getRequestInfo().addParam("tmp_user_name",getUserInfo().username);
			request.getHeaders().put("Authorization","OAuth "+getUserInfo().access_token);
			request.getRequestInfo().addParam("bind_tmp_user","yes");
		}
		mLoginTag = new LoginTag();
		mLoginTag.loginType = sGLoginType;
		HttpHelper.getInstance(5).execute(request, new DefaultLoginResultHandler(sGLoginType,request));
	}

	/**
	 * Same overlay guard and bind rule as googleLogin, with the Facebook access token.
	 */
	public void fbLogin(String token) {
		LoadingView loading = mViewLoading;
		if(loading != null && loading.layoutAll != null  && loading.layoutAll.getVisibility() == View.VISIBLE){
			return;
		}
		showLoading(mContext, BaseLanguageUtils.getValue("登入中..."));
		RequestInfo requestInfo=mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sFbLoginUrl).header("redirect_uri", ApiUrls.sThirdRedirectUri).headers(requestInfo.getHeaders())
				.params(requestInfo.getParams()).param("fb_access_token",token).build();
		if(sFBLoginType == 5){
			request.getRequestInfo().addParam("tmp_user_name",getUserInfo().username);
			request.getHeaders().put("Authorization","OAuth "+getUserInfo().access_token);
			request.getRequestInfo().addParam("bind_tmp_user","yes");
		}
		mLoginTag = new LoginTag();
		mLoginTag.loginType = sFBLoginType;
		HttpHelper.getInstance(5).execute(request,new DefaultLoginResultHandler(sFBLoginType,request));
	}

	/**
	 * Sends the token and verifier from the authorization page; type 5 binds the temp account as
	 * in googleLogin.
	 */
	public void twitterLogin(String oauthToken, String oauthVerifier) {
		showLoading(mContext, BaseLanguageUtils.getValue("登入中..."));
		RequestInfo requestInfo = mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST).url(ApiUrls.sTwitterLoginUrl)
				.setFlag(true).headers(requestInfo.getHeaders()).params(requestInfo.getParams())
				.param("twitter_oauth_token",oauthToken).param("oauth_verifier",oauthVerifier).build();
		if(sTwitterLoginType == 5){
			request.getRequestInfo().addParam("tmp_user_name",getUserInfo().username);
			request.getHeaders().put("Authorization","OAuth "+getUserInfo().access_token);
			request.getRequestInfo().addParam("bind_tmp_user","yes");
		}
		mLoginTag = new LoginTag();
		mLoginTag.loginType = sTwitterLoginType;
		HttpHelper.getInstance(5).execute(request,new DefaultLoginResultHandler(sTwitterLoginType,request));
	}

	/**
	 * Registers the single Google result handler: code 0 with a token goes to googleLogin. An
	 * empty token, code 1 or any other code toasts. During a Google silent login that is still
	 * silent, the form also opens, since nothing else is on screen.
	 */
	public void setThirdLoginCallback(){
		//google登入回调
		GoogleEntry.getInstance().setLoginCallback( new ResultCallback() {
			@Override
			public void onCallback(int code, String msg, ThirdParams data) {
				if (code == 0) {
						if (data != null) {
							String token = data.getString("googleLoginToken");
							if (!Ut.isStringEmpty(token)) {
								googleLogin(token);
							} else {
								Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("登入失敗，請重新登入"));
								if(WelvarenLocalConfig.sUseGoogleSilentLogin && mIsSilentLogin){
									//静默登录授权失败时，跳转登录页
									if(mDialog!=null && !mDialog.isShowing()){
										show();
										showLoginView();
									}
								}
							}
						}
				} else if(code ==1){
					Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("登入失敗，請重新登入"));
					if(WelvarenLocalConfig.sUseGoogleSilentLogin && mIsSilentLogin){
						//静默登录授权失败时，跳转登录页
						if(mDialog!=null && !mDialog.isShowing()){
							show();
							showLoginView();
						}
					}
				}else{
					Ut.toastMsg(mContext, BaseLanguageUtils.getValue("取消登入"));
					if(WelvarenLocalConfig.sUseGoogleSilentLogin && mIsSilentLogin){
						//静默登录授权失败时，跳转登录页
						if(mDialog!=null && !mDialog.isShowing()){
							show();
							showLoginView();
						}
					}
				}

			}
		});
	}


	/**
	 * Forwards each result to Google, Facebook and VK; the first two get no callback here and
	 * report through the ones given when their login started. VK reports here: an access token
	 * goes to vkLogin, otherwise an authorization code goes to vkLogin2, otherwise the login fails
	 * with a toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GoogleEntry.getInstance().onActivityResult(requestCode,resultCode,data,null);
		FacebookEntry.getInstance().onActivityResult(requestCode,resultCode,data,null);
		VkEntry.getInstance().onActivityResult(requestCode, resultCode, data, new ResultCallback() {
			@Override
			public void onCallback(int code, String msg, ThirdParams data) {
				if(code==0){
					if (data != null) {
						String token = data.getString("vkLoginToken");
						String secret = data.getString("vkLoginSecret");
						String vkUserId = data.getString("vkUserId");
						String authCode = data.getString("VK_AUTH_CODE");
						String codeVerifier = data.getString("vkCodeChallenge");
						String vkDeviceId = data.getString("VK_AUTH_DEVICE_ID");
						String state = data.getString("vkAuthState");
						if (!Ut.isStringEmpty(token)) {
							vkLogin(mContext, token, secret, vkUserId);
						} else if(!Ut.isStringEmpty(authCode)){
							vkLogin2(mContext,authCode,codeVerifier,vkDeviceId,state);
						} else {
							Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("登入失敗，請重新登入"));
						}
					}
				}else{
					Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("登入失敗，請重新登入"));
				}
			}
		});
	}

	/**
	 * First step of the code-based VK login: the server returns a code_challenge and its method,
	 * which start VK's authorization, and the result comes back through onActivityResult. Failures
	 * only toast.
	 */
	public void vkLoginBegin() {
		RequestInfo requestInfo=mAppInfo.getCommonHttpRequestInfo("",false,true);
		requestInfo.addHeader("Content-Type", "application/x-www-form-urlencoded");
		final HttpRequest request = new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sVKLoginBeginUrl).setFlag(true).headers(requestInfo.getHeaders()).params(requestInfo.getParams()).build();
		HttpHelper.getInstance(5).execute(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				ResponseParser.parseString(response.getBody(),new ResponseParser.ParseCallback<String>(){
					@Override
					public void onSuccess(String body) {
						JSONObject json = Ut.newJsonObject(body);
						String codeChallenge=Ut.getJsonString(json,"code_challenge","");
						String codeChallengeMethod =Ut.getJsonString(json,"code_challenge_method","");
						VkEntry.getInstance().login((Activity) mContext, codeChallenge, codeChallengeMethod);
					}

					@Override
					public void onFailed(String resultMsg, JSONObject result) {
						Ut.toastMsg(mContext, BaseLanguageUtils.getValue("登录失败"));
					}

					@Override
					public void onException(Exception e) {
						Ut.logBaseE("vk登录前接口请求失败："+e.getMessage());
						Ut.toastMsg(mContext, BaseLanguageUtils.getValue("登录失败"));
						e.printStackTrace();
					}
				});
			}

			@Override
			public void onFailure(HttpError error) {
				Ut.toastMsg(mContext, BaseLanguageUtils.getValue("登录失败"));
				Ut.logBaseE("登录失败，网络请求错误："+error.getMessage());
			}
		});

	}

	/**
	 * Finishes a code-based VK login. The redirect_uri is the Activity's VKIDRedirectScheme
	 * metadata followed by the blank-page path. Type 5 binds the temp account as in googleLogin.
	 */
	public void vkLogin2(Context context, String authCode, String codeChallenge,String deviceId, String state){
		LoadingView loading = mViewLoading;
		if (loading != null && loading.layoutAll.getVisibility() == View.VISIBLE) {
			return;
		}
		String redirectUri = Ut.getMetaStringInActivity(context,"VKIDRedirectScheme","com.vk.id.internal.auth.AuthActivity")
				+"://vk.com/blank.html?";

		showLoading(context, BaseLanguageUtils.getValue("登入中..."));
		RequestInfo requestInfo = mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request = new HttpRequest.HttpRequestBuilder()
				.method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sVkLoginUrl2).setFlag(true).header("redirect_uri", redirectUri)
				.headers(requestInfo.getHeaders()).params(requestInfo.getParams())
				.param("authorization_code", authCode).param("code_challenge", codeChallenge).param("state",state)
				.param("vk_device_id",deviceId)
				.build();
		if (sVKLoginType == 5) {
			request.getRequestInfo().addParam("tmp_user_name", getUserInfo().username);
			request.getHeaders().put("Authorization", "OAuth "+getUserInfo().access_token);
			request.getRequestInfo().addParam("bind_tmp_user","yes");
		}

		mLoginTag = new LoginTag();
		mLoginTag.loginType = sVKLoginType;

		HttpHelper.getInstance(5).execute(request,new DefaultLoginResultHandler(sVKLoginType,request));

	}

	/**
	 * Token-based VK login, with the same overlay guard and bind rule.
	 */
	public void vkLogin(Context context, String token, String secret, String vkUserId){
		LoadingView loading = mViewLoading;
		if (loading != null && loading.layoutAll.getVisibility() == View.VISIBLE) {
			return;
		}
		showLoading(context, BaseLanguageUtils.getValue("登入中..."));
		RequestInfo requestInfo = mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request = new HttpRequest.HttpRequestBuilder()
				.method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sVkLoginUrl).setFlag(true).header("redirect_uri", ApiUrls.sThirdRedirectUri)
				.headers(requestInfo.getHeaders()).params(requestInfo.getParams())
				.param("access_token", token).param("secret", secret).param("vk_uid", vkUserId)
				.build();
		if (sVKLoginType == 5) {
			request.getRequestInfo().addParam("tmp_user_name", getUserInfo().username);
			request.getHeaders().put("Authorization","OAuth "+getUserInfo().access_token);
			request.getRequestInfo().addParam("bind_tmp_user","yes");
		}

		mLoginTag = new LoginTag();
		mLoginTag.loginType = sVKLoginType;

		HttpHelper.getInstance(5).execute(request,new DefaultLoginResultHandler(sVKLoginType,request));

	}

	/**
	 * Sends the Huawei authorization code, with the same overlay guard and bind rule as the other
	 * provider logins.
	 */
	public void huaWeiLogin(String authorizationCode){
		LoadingView loading = mViewLoading;
		if (loading != null && loading.layoutAll != null && loading.layoutAll.getVisibility() == View.VISIBLE) {
			return;
		}
		showLoading(mContext, BaseLanguageUtils.getValue("登入中..."));
		RequestInfo requestInfo = mAppInfo.getCommonHttpRequestInfo("",false,false);
		final HttpRequest request = new HttpRequest.HttpRequestBuilder()
				.method(HttpRequest.HttpMethod.POST)
				.url(ApiUrls.sHuaweiLoginUrl).setFlag(true)
				.headers(requestInfo.getHeaders()).params(requestInfo.getParams())
				.param("authorizationCode",authorizationCode)
				.build();
		if (sHuaWeiLoginType == 5) {
			request.getRequestInfo().addParam("tmp_user_name", getUserInfo().username);
			request.getHeaders().put("Authorization","OAuth "+getUserInfo().access_token);
			request.getRequestInfo().addParam("bind_tmp_user","yes");
		}

		mLoginTag = new LoginTag();
		mLoginTag.loginType = sHuaWeiLoginType;

		HttpHelper.getInstance(5).execute(request,new DefaultLoginResultHandler(sHuaWeiLoginType,request));
	}

	/**
	 * Identity check over the direct children of mLayoutDialog, so a panel is never added twice.
	 */
	protected boolean hasAddView(View view) {
		if (mLayoutDialog != null) {
			for (int i = 0; i < mLayoutDialog.getChildCount(); ++i) {
				if (view == mLayoutDialog.getChildAt(i)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resizes and centres the whole panel area to the incoming view's layout size, then adds the
	 * view once; the view must already carry layout params. Example: a 300×200 px panel makes
	 * mLayoutBackGround 300×200 and centred in the full-screen window.
	 */
	protected void addViewToDialog(View view) {
		if(mLayoutBackGround!=null){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mLayoutBackGround.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = view.getLayoutParams().width;
			layoutParams.height = view.getLayoutParams().height;
			mLayoutBackGround.setLayoutParams(layoutParams);
		}
		if (!hasAddView(view) && mLayoutDialog != null) {
			mLayoutDialog.addView(view);
		}
	}

	/**
	 * Moves no focus: it clears mIsAniming 100 ms after a switch ends, which lets showNextViewAnim
	 * work again.
	 */
	protected void requestFocus(final ViewBase viewBase) {
		if(viewBase == null || mLayoutDialog == null){
			return;
		}
		mLayoutDialog.postDelayed(new Runnable() {
			public void run() {
				mIsAniming = false;
			}
		}, 100);
	}

	/**
	 * Slides viewBase in from the right over the current panel and records the current panel as
	 * its from link, so showBack can return. Calls made while a slide runs are dropped.
	 */
	protected void showNextViewAnim(ViewBase viewBase) {
		if(mIsAniming){
			return;
		}
		ViewBase previousView = mCurView;
		switchViewAnim(previousView == null ? null : previousView.getView(), viewBase == null ? null : viewBase.getView(),false);

		if(viewBase != null){
			viewBase.setFrom(previousView);
		}
		mCurView = viewBase;
	}

	/**
	 * Error dialog with a customer-service button, which opens with the current server and role
	 * ids; an empty msg becomes a generic failure text.
	 */
	private void showMsg(String msg){
		if (Ut.isStringEmpty(msg)) {
			msg = BaseLanguageUtils.getValue("操作失敗！");
		}

		Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, (Activity)mContext, BaseLanguageUtils.getValue("提示"), msg, BaseLanguageUtils.getValue("客服"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkManager.getInstance().openCustomerServices(mContext, AppInfo.getInstance().getServerId(),AppInfo.getInstance().getRoleId(),"");
			}
		}, BaseLanguageUtils.getValue("關閉"),null);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The first button opens the configured replenish URL in a browser, or customer service when
	 * none is set; the second always opens customer service. The dialog cannot be cancelled.
	 */
	private void showReplenishDialog(final Context context,String msg){
		if (Ut.isStringEmpty(msg)) {
			msg = BaseLanguageUtils.getValue("操作失敗！");
		}
		final boolean hasReplenish = !Ut.isStringEmpty(ConfigManager.getInstance().getReplenishUrl());
		Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, (Activity)mContext, BaseLanguageUtils.getValue("提示"), msg, BaseLanguageUtils.getValue("自助補款"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasReplenish){
					Ut.openBrowser(context,ConfigManager.getInstance().getReplenishUrl());
				}else{
					SdkManager.getInstance().openCustomerServices(context, AppInfo.getInstance().getServerId(),AppInfo.getInstance().getRoleId(),"");
				}
			}
		}, BaseLanguageUtils.getValue("客戶服務中心"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkManager.getInstance().openCustomerServices(context, AppInfo.getInstance().getServerId(),AppInfo.getInstance().getRoleId(),"");
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * When enabled, toasts the name with the provider icon at 15 dp, or as plain text if the icon
	 * is missing. Any exception is dropped, so the toast cannot affect the login.
	 */
	protected void showAccountWelBackToast(String username) {
		try {
			if (WelvarenLocalConfig.sShowWelBackToast) {
				Drawable icon = BaseResourceUtils.getDrawableWithNoCache(getIconNameByUserName(username));
				if (icon != null) {
					icon.setBounds(0, 0, DensityUtil.dp2px(mContext.getApplicationContext(), 15.0F),
							DensityUtil.dp2px(mContext.getApplicationContext(), 15.0F));
					Ut.toastPicRoundRectMsg(mContext.getApplicationContext(),
							username + "," + BaseLanguageUtils.getValue("歡迎回來"), icon);
					return;
				}
				Ut.toastCenterRoundRectMsg(mContext.getApplicationContext(),
						username + "," + BaseLanguageUtils.getValue("歡迎回來"));
			}
		} catch (Exception e) {
		}
	}

	private String getIconNameByUserName(String username) {
		if (username.contains("@google")) {
			return "icon_google.png";
		}
		if (username.contains("@facebook")) {
			return "icon_facebook_small.png";
		}
		if (username.contains("@apple")) {
			return "icon_apple_small.png";
		}
		if (username.contains("@twitter")) {
			return "icon_twitter.png";
		}
		if (username.contains("@vk")) {
			return "icon_vk.png";
		}
		if (username.contains("@huawei")) {
			return "icon_hw.png";
		}
		if (username.contains("@tmp")) {
			return "icon_guest.png";
		}
		return "icon_mail.png";
	}

	/**
	 * Rejects a click less than 1000 ms after the last accepted one, and a rejected click does not
	 * move the reference time. Example: after a click accepted at 5000 ms, clicks at 5400 and 5900
	 * are rejected and one at 6100 is accepted.
	 */
	private static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		long interval = now - sLastClickTime;
		if (0 < interval && interval < 1000) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	private void hideAllDialog(){
		if (mLayoutDialog != null) {
			mLayoutDialog.removeAllViews();
		}
	}

	/**
	 * Toasts msg and, when showDialog is true, opens the form, on the email tab for plain
	 * accounts. It then tries loginByThirdParty for the same account, so a provider account falls
	 * back to a fresh authorization.
	 */
	private void onFailAutoLogin(Context context, UserInfo userInfo, final boolean showDialog,  String msg) {
		Ut.logBaseE(TAG, "userInfo:"+userInfo+",needShowAutoDialog:"+showDialog+",error msg"+msg);
		Ut.toastCenterRoundRectMsg(context, msg);
		if (showDialog && mDialog != null) {
			show();
			showLoginView();
			if(userInfo != null && !userInfo.isTempAccount() && !userInfo.isThirdAccount() && mViewLogin!=null){
				mViewLogin.showEmailLogin();
			}
		}
		loginByThirdParty(userInfo);
	}

	/**
	 * Both arguments null means there is no result, so only the form is shown. Otherwise it clears
	 * the deletion mark, lets afterLogin store the account and finish the flow, then runs the
	 * login limit check, whose outcomes are only logged here.
	 */
	public void parseLoginResult(int loginType, JSONObject userObj, Bundle bundle) {
		if (userObj == null && bundle == null) {
			showLoginView();
			return;
		}
		mIsDeleteAccount = false;
		UserInfo userInfo = UserInfo.parse(userObj);
		afterLogin(mContext, loginType, userInfo);
		LoginLimitChecker.checkLimit(mContext, userInfo.suid,
				LoginLimitChecker.LoginScene.LOGIN,
				new LoginLimitChecker.LimitCallback() {
					@Override
					public void onNormal() {
						Ut.logBaseI("登录正常");
					}

					@Override
					public void onLimit(LoginLimitChecker.LimitInfo info, String message) {
						Ut.logBaseI("登录封禁");
					}

					@Override
					public void onWarm() {
						Ut.logBaseI("登录警告");
					}
				}
		);
	}

	/**
	 * Central success path. Type 2, or type 3 with a temp account, goes to the temp slot and
	 * clears the normal one; every other type does the reverse, and both save the account to the
	 * list. Example: an auto login of a normal account arrives with type 3; isTempAccount is
	 * false, so it lands in the normal slot.
	 */
	protected void afterLogin(final Context context, int loginType, final UserInfo userInfo) {
		mUserInfo = userInfo;

		CustomUiManager.addData("user_name", userInfo.username); // 添加用户名

		if(loginType == 2 || (loginType == 3 && userInfo.isTempAccount())){
			mUserManager.putUserInfo(null, UserAccountManager.normalAccountType);
			mUserManager.putUserInfo(userInfo, UserAccountManager.tempAccountType);
			mUserManager.saveUser(userInfo);
		}else{
			mUserManager.putUserInfo(null, UserAccountManager.tempAccountType);
			mUserManager.putUserInfo(userInfo, UserAccountManager.normalAccountType);
			mUserManager.saveUser(userInfo);
		}

		// 游客登录且是新账号
		if ("TMP".equals(userInfo.userType) && "1".equals(userInfo.is_new_game_user)) {
			// A new temp user is flagged for the developer bundle.
			userInfo.isNewTempUser = "1";
		}

		// 登录埋点
		SdkManager.getInstance().logLoginEvent(mContext);

		// 新注册的账号记录注册事件
		if(!"0".equals(userInfo.is_new_game_user)){
			// Any is_new_game_user other than "0", null included, counts as a new registration and
			// logs the register events.
			SdkManager.getInstance().logRegisterEvent(mContext);
			SdkManager.getInstance().logRegisterDevice(mContext);
			Ut.setBooleanParam(context, "create_role", userInfo.suid, true);
		}



		// Types 5 and 6 are binds.
		if(loginType == 6 || loginType == 5){
			SdkManager.getInstance().logBindAccount(context);
		}
		final Bundle bundle = getBundleForDeveloper(userInfo);
		// Cancelling the welcome-back panel hands the game this bundle, so leaving it still
		// completes the login.
		mWelvarenBindAccountListener = new BindAccountListener() {

			@Override
			public void onCancel() {
				if (mWelvarenDialogListener != null) {
					mWelvarenDialogListener.onComplete(bundle);
				}
			}
		};
		// Once a login has happened before, the flow ends with the game listener and dismiss, or
		// through handleAutoLogin for an auto login. The very first login of a temp account
		// through login may instead stay on the temp welcome-back panel when the config asks for
		// it.
		if (isLoginEver(context)) {
			if (mIsAutoLogin) {
				handleAutoLogin(userInfo, bundle);
			} else {
				if (mWelvarenDialogListener != null) {
					mWelvarenDialogListener.onComplete(bundle);
				}
				dismiss();
			}
		} else {
			// 第一次登录
			if (!userInfo.isTempAccount() || mCallType != CALL_LOGIN
					|| !WelvarenLocalConfig.sShowWelBackViewWhenFirstLogin) {
				saveLoginEver(context, true);
				if (mWelvarenDialogListener != null) {
					mWelvarenDialogListener.onComplete(bundle);
				}
				dismiss();
			} else {
				mIsSilentLogin = false;
				saveLoginEver(context, true);
				show();
				showTempWelBackView();
			}
		}
		// Whichever branch ran, the ever-logged-in flag is set by now, and the Google entry gets
		// the new access token.
		saveLoginEver(context, true);
		GoogleEntry.getInstance().setAccessToken(userInfo.access_token);
		SdkManager.getInstance().initAfterLoginFinished(context);
	}

	public boolean isSilentLogin(){
		return mIsSilentLogin;
	}

	/**
	 * False until saveLoginEver has stored true.
	 */
	protected boolean isLoginEver(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFER_FILE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(PREFER_KEY_EVER_LOGIN, false);
	}

	protected void saveLoginEver(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
		sp.edit().putBoolean(PREFER_KEY_EVER_LOGIN, flag).apply();
	}
	/**
	 * Several values go under two key spellings so callers can read either. The last server login
	 * time is looked up by suid and client id and defaults to "0".
	 */
	private Bundle getBundleForDeveloper(UserInfo userInfo) {
		Bundle bundle = new Bundle();
		bundle.putString("suid", userInfo.suid);
		bundle.putString("username", userInfo.username);
		bundle.putString("timestamp", userInfo.timestamp);
		bundle.putString("suidSignStr", userInfo.suidSignStr);
		bundle.putString("signStr", userInfo.signStr);
		bundle.putString("targetServerId", userInfo.targetServerId);
		bundle.putString("isNewTempUser", userInfo.isNewTempUser);
		bundle.putString("is_new_game_user", userInfo.is_new_game_user);
		bundle.putString("isNewGameUser", userInfo.is_new_game_user);
		bundle.putString("autoStr", userInfo.autoStr);
		bundle.putString("access_token", userInfo.access_token);
		bundle.putString("mail_status", userInfo.mail_status);
		bundle.putString("is_tmp_account", userInfo.is_tmp_account);
		ServerLoginInfo serverLoginInfo = ServerLoginDb.query(ServerLoginDb.getDatabase(), userInfo.suid,mAppInfo.getClientId());
		String lastLoginTime = "0";
		if (serverLoginInfo != null) {
			lastLoginTime = serverLoginInfo.lastLoginTime;
		}
		bundle.putString("server_last_login", lastLoginTime);
		bundle.putString("serverLastLogin", lastLoginTime);
		return bundle;
	}

	/**
	 * True only when a login result has been stored and UserInfo reports it usable.
	 */
	public boolean isLogin(){
		return mUserInfo!=null && mUserInfo.isAvailable();
	}

	public UserAccountManager getUserManager(){
		return mUserManager;
	}

	/**
	 * Entry point for every panel click. After the isFastDoubleClick debounce, clicks are routed
	 * by viewType to the login, welcome-back or forgot-password presenter. The welcome-back
	 * presenter gets mWelvarenBindAccountListener, set in afterLogin, whose cancel completes the
	 * login.
	 */
	protected IViewListener mViewListener = new IViewListener() {

		public void onClick(int viewType, int type, boolean isRotate, SsjjHaiWaiParams params) {
			if (isFastDoubleClick()) return;
			if (mLoginPresenter != null && viewType == ViewEnum.getViewLogin()) {
				mLoginPresenter.handleClick(viewType, type, isRotate, params, mWelvarenDialogListener);
			}

			if (mWelBackPresenter != null && viewType == ViewEnum.getViewWelBack()) {
				mWelBackPresenter.handleClick(viewType, type, isRotate, params, mWelvarenBindAccountListener);
			}

			if (mForgetPwdPresenter != null && viewType == ViewEnum.getViewForgetPwd()) {
				mForgetPwdPresenter.handleClick(viewType, type, isRotate, params);
			}
		}

		// Provides no panel results here.
		public Object getResult(int viewType, int type, SsjjHaiWaiParams params) {
			return null;
		}
	};

	/**
	 * Panels and presenters built lazily by the show methods.
	 */
	private LoginView mViewLogin = null;
	private WelBackView mViewWelBack = null;
	private LoginView mViewBindReg = null;
	protected ViewForgetPwd mViewforgotPwd = null;

	private LoginPresenter mLoginPresenter;
	private WelBackPresenter mWelBackPresenter;
	protected ForgetPwdPresenter mForgetPwdPresenter;

	/**
	 * Drops the panels so the next show builds new ones; the presenters are rebuilt together with
	 * their panels.
	 */
	public void clearLoginView(){
		mViewLogin = null;
		mViewWelBack = null;
		mViewBindReg = null;
		mViewforgotPwd = null;
		mViewAutoLogin = null;
	}

	/**
	 * Wraps the game's listener, which is called first; tracking and follow-up steps run after it.
	 * The context is the Activity that login or switch was called with.
	 */
	private class WelvarenLoginListenerImpl implements WelvarenDialogListener{

		private final Context context;
		private final WelvarenDialogListener dialogListener;

		public WelvarenLoginListenerImpl(Context context, WelvarenDialogListener dialogListener) {
			this.context = context;
			this.dialogListener = dialogListener;
		}

		@Override
		public void onComplete(Bundle values) {
			if(dialogListener!=null)
				dialogListener.onComplete(values);
			String username =values.getString("username");
			if (!Ut.isStringEmpty(username)) {

				showAccountWelBackToast(username);
			}
			// A non-empty suid becomes the user id for error reports and the TikTok identity.
			String uid = values.getString("suid");
			if(!Ut.isStringEmpty(uid)) {
				ReportManager.getInstance().setUid(uid);
				TikTokEntry.getInstance().setCustomerUserIdentify(uid,"","","");
			}
			// The event name follows sCurrentLoginType: login or switch.
			if(sCurrentLoginType==0){
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_login_succ","uid = "+uid+", username = "+username);
			}else {
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_switch_succ","uid = "+uid+", username = "+username);
			}

			//登录成功 打开实名制回调
			SdkManager.getInstance().openRealNameRegisterDialog(context);
		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			if(dialogListener!=null)
				dialogListener.onWelvarenException(e);
			if(sCurrentLoginType==0){
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_login_fail",e.getMessage());
			}else {
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_switch_fail",e.getMessage());
			}
		}

		@Override
		public void onError(DialogError e) {
			if(dialogListener!=null)
				dialogListener.onError(e);
			if(sCurrentLoginType==0){
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_login_fail",e.getMessage());
			}else {
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_switch_fail",e.getMessage());
			}
		}

		@Override
		public void onCancel() {
			if(dialogListener!=null)
				dialogListener.onCancel();
			if(sCurrentLoginType==0){
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_login_cancel","");
			}else {
				FNSDKUtils.logFNCustomLogEvent(context,"sdk login","hw_sdk_switch_cancel","");
			}
		}
	}

	/**
	 * Turns the Apple page result into callback arguments; errors and cancels go to the login
	 * flow's listener instead of the callback.
	 */
	private class IosLoginWelvarenDialogListenerImpl implements WelvarenDialogListener{
		private SsjjHaiWaiListener callback;
		public IosLoginWelvarenDialogListenerImpl(SsjjHaiWaiListener callback){
			this.callback = callback;
		}
		@Override
		public void onComplete(Bundle bundle) {
			try {
				// Any exception while reading the bundle, including a null bundle, is reported as
				// a WelvarenException.
				String idToken = bundle.getString("id_token");
				String authorizationCode=bundle.getString("code");
				if(callback!=null){
					SsjjHaiWaiParams params = new SsjjHaiWaiParams();
					params.add("idToken",idToken);
					params.add("authorizationCode",authorizationCode);
					callback.onCallback(0,"",params);
				}
			} catch (Exception e) {
				Ut.logBaseI("AppleLogin", "参数解析失败");
				if (mWelvarenDialogListener != null) {
					mWelvarenDialogListener.onWelvarenException(new WelvarenException(e));
				}

			}
		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onWelvarenException(e);
			}
		}

		@Override
		public void onError(DialogError e) {
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onError(e);
			}
		}

		@Override
		public void onCancel() {
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onCancel();
			}
		}
	}

	/**
	 * Only onComplete continues the login; the other outcomes go to the current login listener.
	 */
	private class TwitterLoginWelvarenDialogListenImpl implements WelvarenDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// The authorized page hands back the OAuth token and verifier for the server login.
			twitterLogin(values.getString("oauth_token"), values.getString("oauth_verifier"));
		}

		@Override
		public void onError(DialogError e) {
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onError(e);
			}

		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onWelvarenException(e);
			}
		}

		@Override
		public void onCancel() {
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onCancel();
			}
		}
	}

	/**
	 * Shared reply handler for account, register and provider logins. The constructor logs the
	 * request event, so creating one marks the request as sent. loginType selects the report codes
	 * and the provider logout, while the type given to parseLoginResult comes from mLoginTag.
	 */
	private class DefaultLoginResultHandler extends HttpCallback{

		private final int loginType;
		private final HttpRequest request;

		public DefaultLoginResultHandler(int loginType, HttpRequest request) {
			this.loginType = loginType;
			this.request = request;
			if(sCurrentLoginType==0){
				FNSDKUtils.logFNCustomLogEvent(mContext,"sdk login","hw_sdk_login_request","loginType = "+loginType);
			}else {
				FNSDKUtils.logFNCustomLogEvent(mContext,"sdk login","hw_sdk_switch_request","loginType = "+loginType);
			}
		}

		@Override
		public void onSuccess(HttpResponse response) {
			String body = response.getBody();
			Ut.logBaseI(TAG, "result success");
			// HTML is treated as a network error and reported as an API exception.
			if (Ut.isHtml(body)) {
				Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("獲取數據錯誤，請檢查網路！"));
				hideLoading();
				ReportManager.getInstance().reportError(createLoginApiExceptionCode(loginType),"login return html",request);
				return;
			}
			ResponseParser.parseJson(body,new ResponseParser.ParseCallback<JSONObject>(){
				@Override
				public void onSuccess(JSONObject body) {
					parseLoginResult(mLoginTag.loginType, body, null);
				}

				@Override
				public void onFailed(String resultMsg, JSONObject result) {
					// Any failure first logs out of the provider for this type (Google, Facebook
					// or VK).
					logoutThirdAccountByLoginType(loginType);
					String code = ResponseParser.getResultCode(result);
					switch (code) {
						case "206":
							String oauthToken = Ut.getJsonString(result,"oauth_token","");
							OAuthVerifyHelper.showOAuthVerify(mContext, resultMsg, oauthToken, new OAuthVerifyHelper.OAuthVerifyListener() {
								@Override
								public void onContinueLogin() {
								}

								@Override
								public void onCancelLogin() {
									Ut.toastCenterRoundRectMsg(mContext, BaseLanguageUtils.getValue("取消登入"));
									if (mDialog != null && !mDialog.isShowing()) {
										show();
										showLoginView();
									}
								}
							});
							break;
						case CODE_USERNAME_OR_PASSWORD_ERROR:
							// Wrong credentials: the account with that name is dropped from the
							// slots and the list, and a dialog offers password recovery.
							logoutByName(mLoginTag.userName);
							showDialogFindPsw(resultMsg,BaseLanguageUtils.getValue("再試一次"));
							break;
						case CODE_REFUND_ACCOUNT:
						case CODE_REFUND_DEVICE:
							showReplenishDialog(mContext,resultMsg);
							break;
						default:
							showMsg(Ut.isStringEmpty(resultMsg) ? BaseLanguageUtils.getValue("操作失敗！") : resultMsg);
							ReportManager.getInstance().reportError(createLoginFailedCode(loginType),resultMsg,request);
							break;
					}
				}

				@Override
				public void onException(Exception e) {
					// A reply that cannot be parsed is only reported; the user sees the overlay
					// close and nothing else.
					ReportManager.getInstance().reportError(createLoginFailedCode(loginType),e.getMessage(),request);
				}
			});
			// Runs for every reply that is not HTML, so the overlay closes and the lists reload
			// after a success or a failure alike.
			hideLoading();
			setHasEmailUserList(false);
			setHasAllUserList(false);
		}

		@Override
		public void onFailure(HttpError error) {
			Ut.logBaseE(TAG, "Login failed:"+error.getMessage());
			hideLoading();
			// A network failure reaches the listener as an exception; the dialog stays open.
			if (mWelvarenDialogListener != null) {
				mWelvarenDialogListener.onWelvarenException(new WelvarenException("Login failed:" + error.getMessage()));
			}
			ReportManager.getInstance().reportError(createLoginApiExceptionCode(loginType),error.getMessage(),request);
		}
	}

	/**
	 * Maps a login type to the report code for a server-side failure by comparing it with the
	 * current static types in this order, the first match winning; an unknown type gives 0.
	 * Example: accountLogin's handler type 0 matches sSsjjLoginType and gives 103006.
	 */
	private int createLoginFailedCode(int loginType){
		int errorCode = 0;
		if(loginType==sSsjjLoginType){
			//sdk原生账号登入
			errorCode = 103006;
		}else if(loginType==sHuaWeiLoginType){
			//华为第三方登入
			errorCode = 203020;
		}else if(loginType==sGLoginType){
			//google第三方登入
			errorCode = 203011;
		}else if(loginType==sFBLoginType){
			//facebook第三方登入
			errorCode = 203014;
		}else if(loginType==sVKLoginType){
			//vk第三方登入
			errorCode = 203017;
		}else if(loginType==sTwitterLoginType){
			//tw第三方登入
			errorCode = 203024;
		}else if(loginType==sIosLoginType){
			//ios第三方登入
			errorCode = 203022;
		}
		return errorCode;
	}

	/**
	 * Same mapping for network and HTML failures; type 0 gives 303007.
	 */
	private int createLoginApiExceptionCode(int loginType){
		int errorCode = 0;
		if(loginType==sSsjjLoginType){
			//sdk原生账号登入
			errorCode = 303007;
		}else if(loginType==sHuaWeiLoginType){
			//华为第三方登入
			errorCode = 303021;
		}else if(loginType==sGLoginType){
			//google第三方登入
			errorCode = 303012;
		}else if(loginType==sFBLoginType){
			//facebook第三方登入
			errorCode = 303015;
		}else if(loginType==sVKLoginType){
			//vk第三方登入
			errorCode = 303018;
		}else if(loginType==sTwitterLoginType){
			//tw第三方登入
			errorCode = 303025;
		}else if(loginType==sIosLoginType){
			//ios第三方登入
			errorCode = 303023;
		}
		return errorCode;
	}

	//账号或密码不正确，弹出窗口找回密码入口
	protected void showDialogFindPsw(String msg, String cancel) {

		// Dialog that cannot be cancelled: the first button opens the web password-recovery page,
		// and the second, labelled with cancel, has no action here.
		Dialog dialog = CustomDialogUtil.createCustomDialog(CustomDialogUtil.TYPE.TYPE_ONE, (Activity)mContext, BaseLanguageUtils.getValue("帳號或密碼輸入錯誤"), msg,
				BaseLanguageUtils.getValue("找回密碼"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showForgotPwdView();
					}
				},cancel,null);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Rejects an empty id and an id made only of zeros; anything else passes, letters included.
	 * Example: "000" fails, while "0012" and "a0" pass.
	 */
	private boolean isValidDeviceId(String deviceId){
		if(TextUtils.isEmpty(deviceId)){
			return false;
		}
		if(TextUtils.isDigitsOnly(deviceId)){
			char[] chars = deviceId.toCharArray();
			int i = 0;
			for( ; i< chars.length; i++){
				if(chars[i] != '0'){
					break;
				}
			}

			if(i == chars.length){
				return false;
			}

		}
		return true;
	}


	/**
	 * Maps the bound-temp codes to a fresh login with that provider, first resetting the
	 * provider's type to its non-bind value: 2003 Facebook, 2004 Google, 2007 Apple, 2006 Twitter,
	 * 2005 VK, 2008 Huawei. Any other code does nothing.
	 */
	private void loginWithThirdAccountAfterAutoFailure(String errorCode){
		if (CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_FB.equalsIgnoreCase(errorCode)) {
			// FACEBOOK登录
			sFBLoginType = 10;
			FacebookEntry.getInstance().logout();
			FacebookEntry.getInstance().login((Activity) mContext, new ResultCallback() {
				@Override
				public void onCallback(int resultCode, String resultMsg, ThirdParams data) {
					if (resultCode == 0) {
						if (data != null) {
							String fbToken = data.getString("facebookLoginToken");
							if (!Ut.isStringEmpty(fbToken)) {
								fbLogin(fbToken);
							}
						}
					} else if (resultCode == 1) {
						Ut.toastCenterRoundRectMsg(mContext, resultMsg);
					}
				}
			});
		} else if (CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_GOOGLE.equalsIgnoreCase(errorCode)) {
			// GOOGLE登录
			sGLoginType = 9;
			/**
			 * 退出google
			 */
			GoogleEntry.getInstance().logout();
			GoogleEntry.getInstance().login((Activity)mContext);
		} else if (CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_APPLE.equalsIgnoreCase(errorCode)) {
			showIosLoginView(mContext, 12);
		} else if (CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_TWITTER.equalsIgnoreCase(errorCode)) {
			showTwitterLoginView(mContext, 13);
		} else if (CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_VK.equalsIgnoreCase(errorCode)) {
			// VK登录
			sVKLoginType = 11;
			VkEntry.getInstance().logout();
			vkLoginBegin();
		}else if(CODE_TMP_ACCOUNT_HAS_BEEN_BOUND_TO_HUAWEI.equalsIgnoreCase(errorCode)){
			sHuaWeiLoginType=14;
			HuaWeiEntry.getInstance().login((Activity) mContext, new ResultCallback() {
				@Override
				public void onCallback(int resultCode, String resultMsg, ThirdParams data) {
					if(resultCode==0){
						if (data != null) {
							String hwToken = data.getString("huaWeiToken");
							if (!Ut.isStringEmpty(hwToken)) {
								getInstance().huaWeiLogin(hwToken);
							}
						}
					}else{
						Ut.toastMsg(mContext,resultMsg);
					}
				}
			});
		}
	}

	/**
	 * Animated by default.
	 */
	protected void switchViewAnim(View from, View to, boolean isLeft ) { // 界面切换动画
		switchViewAnim(from,to,isLeft,true);
	}

	/**
	 * Handles these cases: with nothing to show it returns, and a single view, or the same view
	 * twice, is added and shown without animation. Otherwise both views are added and slide for
	 * 250 ms. With isLeft false, from moves out to the left (0 to -1 of its width) while to comes
	 * in from the right (1 to 0); isLeft true mirrors that. When the slide ends, from is hidden
	 * and requestFocus clears mIsAniming.
	 */
	protected void switchViewAnim(final View from, final View to, boolean isLeft, boolean isAnim) { // 界面切换动画
		if (to == null && from == null) {
			return;
		}
		if (to != null && from == null) {
			addViewToDialog(to);
			to.setVisibility(View.VISIBLE);
			return;
		}
		if (to == null) {
			addViewToDialog(from);
			from.setVisibility(View.VISIBLE);
			return;
		}
		if(from == to){
			addViewToDialog(from);
			from.setVisibility(View.VISIBLE);
			return;
		}
		// Set before the animations start; showNextViewAnim ignores calls until it is cleared.
		mIsAniming = true;
		final int[] leftCoordinates = new int[]{0, -1, 1, 0};// 左切换xy
		final int[] rightCoordinates = new int[]{0, 1, -1, 0};// 右切换xy

		int[] coordinates = leftCoordinates;// 默认为左切换

		if(isLeft){
			coordinates = rightCoordinates;// 右切换
		}
		// 执行动画
		TranslateAnimation animLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, coordinates[0], Animation.RELATIVE_TO_SELF, coordinates[1], Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		TranslateAnimation animRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, coordinates[2], Animation.RELATIVE_TO_SELF, coordinates[3], Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		long durationM = 250;
		animLeft.setDuration(durationM);
		animLeft.setRepeatCount(0);
		animLeft.setInterpolator(new LinearInterpolator());
		animRight.setDuration(durationM);
		animRight.setRepeatCount(0);
		animRight.setInterpolator(new LinearInterpolator());
		animLeft.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				if (mLayoutDialog != null) {
					mLayoutDialog.post(new Runnable() {
						public void run() {
							from.setVisibility(View.GONE);
							ViewBase viewToBase = (ViewBase) to.getTag();// 切换结束，获取终点view的期望聚焦项
							requestFocus(viewToBase);
						}
					});
				}
			}
		});
		addViewToDialog(from);
		addViewToDialog(to);
		from.clearAnimation();
		to.clearAnimation();
		if(isAnim){
			from.startAnimation(animLeft);
			to.startAnimation(animRight);
		}else{
			// Without animation no end callback runs, so the flag is cleared here and from is
			// hidden at once.
			mIsAniming = false;
		}
		// During a slide from stays visible; it is hidden on the UI thread after the slide ends.
		from.setVisibility(isAnim ? View.VISIBLE : View.GONE);
		to.setVisibility(View.VISIBLE);
	}




}

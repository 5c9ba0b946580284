/*
 * Runs a VK ID sign-in inside a bare activity and reports the outcome to the caller through
 * setResult and finish. onCreate calls initVkLogin, which builds a dynamic-proxy callback,
 * assembles auth parameters with a scope set and an optional code challenge, then tries three ways
 * to reach authorize. The proxy routes onAuth, onAuthCode and onFail to the three handlers, and
 * each handler puts extras on a result Intent and ends the activity. RESULT_OK carries either a
 * token or an auth code, RESULT_CANCELED a startup failure or a user cancel, and RESULT_FIRST_USER
 * other failures with a "vkErrorMsg" extra.
 */
package com.welvaren.third.vk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import com.welvaren.third.vk.VkEntry;
import com.welvaren.utils.Ut;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * VK登录Activity容器
 * 使用VKID SDK进行登录，通过反射调用VKID类
 */
public class VkLoginActivity extends ComponentActivity {

    /**
     * Tag passed to the Ut logging calls in this class.
     */
    private static final String TAG = "VkLoginActivity";

    /**
     * Joined with commas into the "scope" entry of the map that handleAuthSuccess passes to
     * VKAccessToken.tokenFromParameters, giving "friends,offline,groups,nohttps,wall,photos".
     */
    private static final String[] sLegacyScopes = new String[]{
        "friends",
        "offline",
        "groups",
        "nohttps",
        "wall",
        "photos"
    };

    /**
     * Holds the proxy that implements VKIDAuthCallback. startAuthorization passes it to authorize,
     * so initVkLogin has to create it before starting authorization.
     */
    private Object authCallback;
    /**
     * Read when the onAuthCode branch runs and passed as the state argument of handleAuthCodeSuc,
     * which returns it in the vkAuthState extra.
     */
    private String mState;

    /**
     * Any Exception from the reflective setup, such as ClassNotFoundException when VK ID classes
     * are absent or NoSuchMethodException for a changed signature, ends the activity at once with
     * a result instead of leaving it open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 使用VKID进行登录
            initVkLogin();
        } catch (Exception e) {
            Ut.logCommonE(TAG, "VK login initialization failed: " + e.getMessage());
            e.printStackTrace();
            // This cancel carries a vkErrorMsg, while a user cancel in handleAuthFail returns
            // RESULT_CANCELED with no message, so the caller can tell the two apart.
            Intent errorData = new Intent();
            errorData.putExtra("vkErrorMsg","VK login initialization failed: " + e.getMessage());
            setResult(RESULT_CANCELED, errorData);
            finish();
        }
    }

    /**
     * 使用VKID进行登录
     * 通过反射调用VKID类
     */
    private void initVkLogin() throws Exception {
        // If getIntent returns null, no authorization starts and no result is set.
        Intent intent = getIntent();
        if(intent!=null){
            // The challenge may be absent. Null skips setCodeChallenge in createAuthParams, and
            // the proxy captures this same value to echo back in handleAuthCodeSuc.
            String codeChallenge = intent.getStringExtra("vkCodeChallenge");
            // 创建授权回调
            createAuthCallback(codeChallenge);
            // 通过反射创建授权参数
            Object authParams = createAuthParams(codeChallenge);
            // 开始授权
            startAuthorization(authParams);
        }
    }

    /**
     * 通过反射创建VKIDAuthCallback
     */
    @SuppressWarnings("unchecked")
    private void createAuthCallback(final String codeChallenge) throws Exception {
        // 获取VKIDAuthCallback接口类
        Class<?> callbackClass = Class.forName("com.vk.id.auth.VKIDAuthCallback");
        // 创建动态代理
        authCallback = Proxy.newProxyInstance(
            callbackClass.getClassLoader(),
            new Class<?>[]{callbackClass},
            new InvocationHandler() {
                // Object methods are answered here by identity. Without these branches they would
                // reach the default-value return below, so every proxy would hash to 0 and equals
                // would always be false.
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();
                    
                    // 处理Object类的方法
                    if ("hashCode".equals(methodName)) {
                        return System.identityHashCode(proxy);
                    } else if ("equals".equals(methodName)) {
                        return proxy == args[0];
                    } else if ("toString".equals(methodName)) {
                        return "VKIDAuthCallback_Proxy@" + Integer.toHexString(System.identityHashCode(proxy));
                    }
                    
                    // 处理VKIDAuthCallback接口方法
                    if ("onAuth".equals(methodName) && args != null && args.length > 0) {
                        try {
                            Ut.logBaseI(TAG, "Received onAuth callback");
                            handleAuthSuccess(args[0]);
                        } catch (Exception e) {
                            Ut.logCommonE(TAG, "Error in handleAuthSuccess: " + e.getMessage());
                            e.printStackTrace();
                            // 即使处理失败，也关闭Activity
                            Intent errorIntent = new Intent();
                            errorIntent.putExtra("vkErrorMsg",
                                    "Login processing failed: " + e.getMessage());
                            setResult(RESULT_FIRST_USER, errorIntent);
                            finish();
                        }
                    } else if ("onAuthCode".equals(methodName) && args != null && args.length >= 2) {
                        try {
                            Ut.logBaseI(TAG, "Received onAuthCode callback");
                            handleAuthCodeSuc(args[0],codeChallenge,mState,(Boolean) args[1]);
                        } catch (Exception e) {
                            Ut.logCommonE(TAG, "Error in handleAuthCode: " + e.getMessage());
                            e.printStackTrace();
                            Intent errorIntent = new Intent();
                            errorIntent.putExtra("vkErrorMsg",
                                    "Error handling failed: " + e.getMessage());
                            setResult(RESULT_FIRST_USER, errorIntent);
                            finish();
                        }

                    } else if ("onFail".equals(methodName) && args != null && args.length > 0) {
                        try {
                            Ut.logBaseI(TAG, "Received onFail callback");
                            handleAuthFail(args[0]);
                        } catch (Exception e) {
                            Ut.logCommonE(TAG, "Error in handleAuthFail: " + e.getMessage());
                            e.printStackTrace();
                            Intent errorIntent = new Intent();
                            errorIntent.putExtra("vkErrorMsg",
                                    "Error handling failed: " + e.getMessage());
                            setResult(RESULT_FIRST_USER, errorIntent);
                            finish();
                        }
                    }
                    
                    // 按返回类型返回默认值，基本类型不能返回null
                    Class<?> returnType = method.getReturnType();
                    if (returnType == void.class || returnType == Void.class) {
                        return null;
                    } else if (returnType == boolean.class) {
                        return false;
                    } else if (returnType == int.class) {
                        return 0;
                    } else if (returnType == long.class) {
                        return 0L;
                    } else if (returnType == double.class) {
                        return 0.0;
                    } else if (returnType == float.class) {
                        return 0f;
                    } else if (returnType == byte.class) {
                        return (byte) 0;
                    } else if (returnType == short.class) {
                        return (short) 0;
                    } else if (returnType == char.class) {
                        return (char) 0;
                    } else {
                        return null;
                    }
                }
            }
        );
    }

    /**
     * 通过反射创建授权参数
     */
    private Object createAuthParams(String codeChallenge) throws Exception {
        // 获取VKIDAuthParams.Builder类
        Class<?> builderClass = Class.forName("com.vk.id.auth.VKIDAuthParams$Builder");
        // 创建Builder
        Object builder = builderClass.getConstructor().newInstance();

        // 设置范围
        java.util.Set<String> scopes = new java.util.HashSet<>();
        // Only these scopes are requested from VK ID. To widen the request, add them here, not to
        // sLegacyScopes.
        scopes.add("email");
        scopes.add("phone");
        // getMethod is given Set.class, so the builder must declare setScopes with a java.util.Set
        // parameter. Otherwise NoSuchMethodException propagates to onCreate and cancels the login.
        builderClass.getMethod("setScopes", java.util.Set.class).invoke(builder, scopes);
        
        // 设置codeChallenge（如果提供）
        if (codeChallenge != null && !codeChallenge.isEmpty()) {
            // Only a non-null, non-empty challenge is attempted. If setting it fails, the error is
            // logged and swallowed, and build still runs without a challenge.
            try {
                builderClass.getMethod("setCodeChallenge", String.class).invoke(builder, codeChallenge);
                Ut.logBaseI(TAG, "Set codeChallenge: " + codeChallenge);
            } catch (Exception e) {
                Ut.logCommonE(TAG, "Failed to set codeChallenge: " + e.getMessage());
                // 不影响授权流程，继续执行
            }
        }

        // 构建参数
        return builderClass.getMethod("build").invoke(builder);
    }

    /**
     * 开始授权
     * 依次尝试VKID.instance、VKID.Companion.getInstance()和静态方法
     */
    private void startAuthorization(Object authParams) throws Exception {
        // 获取VKID类
        Class<?> vkIdClass = Class.forName("com.vk.id.VKID");
        
        // First attempt: read a public static field named instance. A null value, or any
        // exception, falls through to the next attempt instead of failing.
        try {
            // 尝试方法1: VKID.instance.authorize()
            // 先获取instance字段
            java.lang.reflect.Field instanceField = vkIdClass.getField("instance");
            Object vkIdInstance = instanceField.get(null);
            
            if (vkIdInstance != null) {
                Class<?> instanceClass = vkIdInstance.getClass();
                Class<?> authCallbackClass = Class.forName("com.vk.id.auth.VKIDAuthCallback");
                Class<?> authParamsClass = Class.forName("com.vk.id.auth.VKIDAuthParams");
                
                // authorize is looked up with exact parameter types. This activity is passed as
                // the LifecycleOwner, which ComponentActivity implements.
                java.lang.reflect.Method authorizeMethod = instanceClass.getMethod(
                    "authorize",
                    androidx.lifecycle.LifecycleOwner.class,
                    authCallbackClass,
                    authParamsClass
                );
                
                // A successful invoke returns at once, so later attempts run only after earlier
                // ones fail. An exception thrown inside authorize arrives wrapped in
                // InvocationTargetException and also moves on to the next attempt.
                authorizeMethod.invoke(vkIdInstance, this, authCallback, authParams);
                Ut.logBaseI(TAG, "VK authorization started with VKID.instance.authorize()");
                return;
            }
        } catch (Exception e1) {
            Ut.logCommonE(TAG, "Failed to authorize with VKID.instance: " + e1.getMessage());
            e1.printStackTrace();
        }
        
        // Second attempt: go through the static Companion object and its getInstance(), with the
        // same authorize lookup. A null companion or instance falls through silently.
        try {
            // 尝试方法2: VKID.Companion.getInstance().authorize()
            java.lang.reflect.Field companionField = vkIdClass.getField("Companion");
            Object companion = companionField.get(null);
            if (companion != null) {
                Class<?> companionClass = companion.getClass();
                java.lang.reflect.Method getInstanceMethod = companionClass.getMethod("getInstance");
                Object vkIdInstance = getInstanceMethod.invoke(companion);
                
                if (vkIdInstance != null) {
                    Class<?> instanceClass = vkIdInstance.getClass();
                    Class<?> authCallbackClass = Class.forName("com.vk.id.auth.VKIDAuthCallback");
                    Class<?> authParamsClass = Class.forName("com.vk.id.auth.VKIDAuthParams");
                    
                    java.lang.reflect.Method authorizeMethod = instanceClass.getMethod(
                        "authorize",
                        androidx.lifecycle.LifecycleOwner.class,
                        authCallbackClass,
                        authParamsClass
                    );
                    
                    authorizeMethod.invoke(vkIdInstance, this, authCallback, authParams);
                    Ut.logBaseI(TAG, "VK authorization started with VKID.Companion.getInstance().authorize()");
                    return;
                }
            }
        } catch (Exception e2) {
            Ut.logCommonE(TAG, "Failed to authorize with VKID.Companion.getInstance: " + e2.getMessage());
        }
        
        // Last attempt: a static authorize called with a null receiver. Only this failure is
        // rethrown, wrapping e3 alone, and onCreate turns it into RESULT_CANCELED with the
        // message.
        try {
            // 尝试方法3: 静态方法（如果存在）
            Class<?> authCallbackClass = Class.forName("com.vk.id.auth.VKIDAuthCallback");
            Class<?> authParamsClass = Class.forName("com.vk.id.auth.VKIDAuthParams");
            
            java.lang.reflect.Method authorizeMethod = vkIdClass.getMethod(
                "authorize",
                androidx.lifecycle.LifecycleOwner.class,
                authCallbackClass,
                authParamsClass
            );
            
            authorizeMethod.invoke(null, this, authCallback, authParams);
            Ut.logBaseI(TAG, "VK authorization started with static VKID.authorize()");
            return;
        } catch (Exception e3) {
            Ut.logCommonE(TAG, "Failed to authorize with static VKID.authorize: " + e3.getMessage());
            throw new Exception("All VK authorization methods failed", e3);
        }
    }

    /**
     * 处理授权成功
     * 使用反射获取VKIDAuthSuccess数据
     */
    private void handleAuthSuccess(Object authSuccess) throws Exception {
        Ut.logBaseI(TAG, "VK login successful");

        // A null success object is thrown rather than reported directly. The onAuth catch turns it
        // into RESULT_FIRST_USER with "Login processing failed: AccessToken is null".
        if (authSuccess == null) {
            throw new Exception("AccessToken is null");
        }

        // 通过反射获取accessToken字段
        Class<?> authSuccessClass = authSuccess.getClass();

        // 获取token字段
        Method getTokenMethod = authSuccessClass.getMethod("getToken");
        String token = (String) getTokenMethod.invoke(authSuccess);

        // 获取userId字段
        Method getUserIDMethod = authSuccessClass.getMethod("getUserID");
        // The user id is normalised to Long. A Long is used as is, an Integer is widened, and a
        // String is parsed, so "12345" becomes 12345L. An unparsable string such as "abc", or any
        // other type, leaves it null.
        Object userIdObj = getUserIDMethod.invoke(authSuccess);
        Long userId = null;

        if (userIdObj instanceof Long) {
            userId = (Long) userIdObj;
        } else if (userIdObj instanceof Integer) {
            userId = (long) (int) userIdObj;
        } else if (userIdObj instanceof String) {
            try {
                userId = Long.parseLong((String) userIdObj);
            } catch (NumberFormatException e) {
                Ut.logCommonE(TAG, "Failed to parse userId: " + userIdObj);
            }
        }

        // 获取userData（包含email、phone、头像等信息）
        Method getUserDataMethod = authSuccessClass.getMethod("getUserData");
        // User data is optional. Each getter below is tried on its own, so a missing getter keeps
        // that field at "", while a getter returning null sets it to null.
        Object userData = getUserDataMethod.invoke(authSuccess);
        
        String email = "";
        String phone = "";
        String firstName = "";
        String lastName = "";
        String avatar = "";
        
        if (userData != null) {
            Class<?> userDataClass = userData.getClass();
            
            // 获取email
            try {
                Method getEmailMethod = userDataClass.getMethod("getEmail");
                email = (String) getEmailMethod.invoke(userData);
            } catch (Exception e) {
                // 忽略，可能字段不存在
            }
            
            // 获取phone
            try {
                Method getPhoneMethod = userDataClass.getMethod("getPhone");
                phone = (String) getPhoneMethod.invoke(userData);
            } catch (Exception e) {
                // 忽略，可能字段不存在
            }
            
            // 获取firstName
            try {
                Method getFirstNameMethod = userDataClass.getMethod("getFirstName");
                firstName = (String) getFirstNameMethod.invoke(userData);
            } catch (Exception e) {
                // 忽略，可能字段不存在
            }
            
            // 获取lastName
            try {
                Method getLastNameMethod = userDataClass.getMethod("getLastName");
                lastName = (String) getLastNameMethod.invoke(userData);
            } catch (Exception e) {
                // 忽略，可能字段不存在
            }
            
            // 获取avatar（photo200字段）
            try {
                Method getPhoto200Method = userDataClass.getMethod("getPhoto200");
                avatar = (String) getPhoto200Method.invoke(userData);
            } catch (Exception e) {
                avatar = "";
            }
        }

        // 保存到Intent
        Intent data = new Intent();
        data.putExtra("vkLoginToken", token);
        // A null userId becomes the text "null" here and in user_id, while VkEntry below stores 0L
        // instead.
        data.putExtra("vkUserId", String.valueOf(userId));
        // 把token和userId保存到VkEntry
        VkEntry.getInstance().loginToken = token;
        VkEntry.getInstance().loginUserId = userId != null ? userId : 0L;

        // 构建完整的accessToken参数Map，包含所有登录相关信息
        Map<String, String> tokenParams = new HashMap<>();
        tokenParams.put("access_token", token);
        tokenParams.put("user_id", String.valueOf(userId));
        tokenParams.put("email", email);
        
        // 获取expireTime（如果可用）
        try {
            // The value is cast to Long. A missing getter or another return type leaves expires_in
            // out, while a null Long is stored as the text "null".
            Method getExpireTimeMethod = authSuccessClass.getMethod("getExpireTime");
            Long expireTime = (Long) getExpireTimeMethod.invoke(authSuccess);
            tokenParams.put("expires_in", String.valueOf(expireTime));
        } catch (Exception e) {
            // 忽略，可能字段不存在
        }
        
        tokenParams.put("scope", TextUtils.join(",", sLegacyScopes));
        
        // 使用反射调用VKAccessToken.tokenFromParameters和replaceToken（如果VKAccessToken可用）
        try {
            // This runs only when the legacy VKAccessToken class is on the classpath. The token is
            // built from the map and handed to replaceToken with the application context, so
            // legacy SDK code such as VkSocialImpl sees the new login. When the class is absent,
            // the step is logged and skipped.
            Class<?> vkAccessTokenClass = Class.forName("com.vk.sdk.VKAccessToken");
            java.lang.reflect.Method tokenFromParametersMethod = vkAccessTokenClass.getMethod("tokenFromParameters", Map.class);
            Object vkAccessToken = tokenFromParametersMethod.invoke(null, tokenParams);
            
            java.lang.reflect.Method replaceTokenMethod = vkAccessTokenClass.getMethod("replaceToken", Context.class, vkAccessTokenClass);
            replaceTokenMethod.invoke(null, getApplicationContext(), vkAccessToken);
        } catch (Exception e) {
            // VKAccessToken不可用，跳过
            Ut.logCommonI(TAG, "VKAccessToken not available, skipping token replacement");
        }

        // The token is masked as "***" in the log, while email, phone and avatar are logged as
        // read.
        Ut.logBaseI(TAG, "VK login completed - token: " + (token != null ? "***" : "null") + ", userId: " + userId +
                ", email: " + email + ", phone: " + phone + ", avatar: " + avatar);

        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * 处理授权码回调
     * @param authCode 授权码信息对象，提供getCode和getDeviceId
     * @param codeChallenge codeChallenge
     * @param state 授权state
     * @param isCompleteAuth 是否完成授权
     */
    private void handleAuthCodeSuc(Object authCode,final String codeChallenge,final String state,Boolean isCompleteAuth) throws Exception {
        // Only a true isCompleteAuth produces a result. Null or false returns without setResult or
        // finish, leaving the activity open with no result set.
        if ((isCompleteAuth != null) && isCompleteAuth) {
            // Both getters are looked up on the runtime class. A missing one throws
            // NoSuchMethodException, which the onAuthCode catch reports as RESULT_FIRST_USER.
            final Method getCode = authCode.getClass().getMethod("getCode");
            final Method getDeviceId = authCode.getClass().getMethod("getDeviceId");
            final String code = (String) getCode.invoke(authCode);
            final String deviceId = (String) getDeviceId.invoke(authCode);
            Ut.logBaseI(TAG,"VK auth code received: " + (code != null ? "***" : "null") + "device:" + deviceId + ",codeChallenge:" + codeChallenge+",mState:"+mState);
            // 保存到Intent
            Intent data = new Intent();
            // The code and device id are returned along with the challenge and state used, so the
            // caller can complete the code exchange.
            data.putExtra("VK_AUTH_CODE", code);
            data.putExtra("VK_AUTH_DEVICE_ID", deviceId);
            data.putExtra("vkCodeChallenge", codeChallenge);
            data.putExtra("vkAuthState", state);
            setResult(RESULT_OK, data);
            finish();
        }
    }
    /**
     * 处理授权失败
     * 使用反射处理VKIDAuthFail
     */
    private void handleAuthFail(Object authFail) throws Exception {
        Ut.logCommonE(TAG, "VK login failed");
        
        // 取消登录时返回RESULT_CANCELED，不返回错误消息
        // 其他错误时才返回错误消息
        if (authFail == null) {
            Ut.logCommonE(TAG, "VKIDAuthFail object is null");
            Intent errorData = new Intent();
            errorData.putExtra("vkErrorMsg", "Auth fail object is null");
            setResult(RESULT_FIRST_USER, errorData);
            finish();
            return;
        }
        
        // 尝试获取错误描述
        String errorDescription = "Unknown error";
        boolean isCancelError = false;
        
        try {
            // 尝试获取description字段
            Class<?> failClass = authFail.getClass();
            Method getDescriptionMethod = failClass.getMethod("getDescription");
            Object description = getDescriptionMethod.invoke(authFail);
            if (description != null) {
                errorDescription = description.toString();
            }
            Ut.logCommonE(TAG, "VK login failed with description: " + errorDescription);
            Ut.logCommonE(TAG, "VKIDAuthFail class: " + failClass.getName());
        } catch (Exception e) {
            Ut.logCommonE(TAG, "Failed to get description from VKIDAuthFail: " + e.getMessage());
            // 如果getDescription失败，尝试获取异常消息
            try {
                Class<?> failClass = authFail.getClass();
                Method getMessageMethod = failClass.getMethod("getMessage");
                Object message = getMessageMethod.invoke(authFail);
                if (message != null) {
                    errorDescription = message.toString();
                    Ut.logCommonE(TAG, "Got error message: " + errorDescription);
                }
            } catch (Exception e2) {
                // 最后尝试获取toString
                try {
                    errorDescription = authFail.toString();
                    Ut.logCommonE(TAG, "Using toString for error: " + errorDescription);
                } catch (Exception e3) {
                    Ut.logCommonE(TAG, "All methods failed to get error description");
                }
            }
        }
        
        // 检查是否是取消错误
        try {
            // A cancel is recognised only as an instance of the nested Canceled class. If that
            // class cannot be loaded, every failure, including a cancel, is reported as
            // RESULT_FIRST_USER.
            Class<?> canceledClass = Class.forName("com.vk.id.VKIDAuthFail$Canceled");
            if (canceledClass.isInstance(authFail)) {
                isCancelError = true;
                Ut.logBaseI(TAG, "User canceled VK login");
            }
        } catch (ClassNotFoundException e) {
            // VKIDAuthFail.Canceled类不存在，无法判断，继续处理
            Ut.logCommonI(TAG, "VKIDAuthFail$Canceled class not found");
        }
        
        Intent errorData = new Intent();
        // A cancel gets an empty Intent with no vkErrorMsg; every other failure carries the
        // description.
        if (isCancelError) {
            // 用户取消登录，返回RESULT_CANCELED，不传递错误消息
            Ut.logBaseI(TAG, "Setting result as RESULT_CANCELED");
            setResult(RESULT_CANCELED, errorData);
        } else {
            // 其他错误，返回RESULT_FIRST_USER并设置错误消息
            Ut.logCommonE(TAG, "Setting result as RESULT_FIRST_USER with error: " + errorDescription);
            errorData.putExtra("vkErrorMsg", errorDescription);
            setResult(RESULT_FIRST_USER, errorData);
        }
        finish();
    }
}

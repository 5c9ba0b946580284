/*
 * Wraps the AIHelp customer-support tool entirely through reflection, so this code does not need
 * the library at compile time. init stores the context and checks for the AIHelp support class.
 * initAIHelpByLanguage then loads the tool's AIHelpSDK class and calls its static init, and only
 * after that is aiHelpClass set, which the show, update and unread-count methods need. Each
 * reflective call is wrapped, so a missing class or method is logged or printed instead of thrown.
 * Unread counts come back through a dynamic proxy that implements the tool's callback interface
 * and passes onMessageCount on to the caller's UnReadMessageCountCallback.
 */
package com.welvaren.third.aihelp;

import android.content.Context;
import android.content.Intent;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.base.BaseThirdSdk;
import com.welvaren.utils.Ut;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class AIHelpEntry extends BaseThirdSdk {

    private boolean libsAvailable;
    private static AIHelpEntry instance;
    private Context context;

    public static AIHelpEntry getInstance() {
        if (instance == null) {
            synchronized (AIHelpEntry.class) {
                if (instance == null) {
                    instance = new AIHelpEntry();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        if (sdkInfo == null) {
            Ut.logCommonE("AIHelpEntry", "请检查第三方SDK清单是否有加入AIHelp SDK");
        }
        // Set here rather than in the constructor, so every method that checks libsAvailable sees
        // false until init has run.
        libsAvailable = hasLibs();
    }

    @Override
    public boolean hasLibs() {
        try {
            Class.forName("net.aihelp.init.AIHelpSupport");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public interface UnReadMessageCountCallback {

        /**
         * Receives the number of unread AIHelp messages.
         *
         * @param unReadCount
         */
        void onMessageCount(int unReadCount);
    }

    /**
     * Stays null until initAIHelpByLanguage loads the class; the show and update calls return
     * early while it is null.
     */
    Class<?> aiHelpClass;

    public void setUnReadMessageCountCallback(final UnReadMessageCountCallback callback) {
        try {
            Class<?> countCallClass = Class.forName("com.lanvelor.fnsdk.tool.aihelp.IUnReadMessageCountCallback");
            // aiHelpClass must already be set by initAIHelpByLanguage; if it is null, this line
            // throws, the catch prints the trace, and no callback is registered.
            Method register = aiHelpClass.getMethod("setUnReadMessageCountCallback", countCallClass);

            InvocationHandler countHandler = new UnReadMessageHandler(callback);
            // The proxy is built with the callback interface's own class loader, so the tool can
            // treat it as that interface.
            Object countCall = Proxy.newProxyInstance(countCallClass.getClassLoader(), new Class[]{countCallClass}, countHandler);
            // The static register method receives the proxy, and later calls on it land in
            // UnReadMessageHandler.invoke.
            register.invoke(null, countCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback resultCallback) {

    }

    private class UnReadMessageHandler implements InvocationHandler {

        UnReadMessageCountCallback callback;

        public UnReadMessageHandler(UnReadMessageCountCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                String methodName = method.getName();
                // Only onMessageCount is forwarded; any other method called on the proxy returns
                // null.
                if ("onMessageCount".equals(methodName)) {
                    // The boxed argument is unboxed here; a failed cast is swallowed by the empty
                    // catch below.
                    int unReadCount = (int) args[0];
                    if (callback != null) {
                        callback.onMessageCount(unReadCount);
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }


    public void initAIHelpByLanguage(Context context, String language) {
        // Does nothing until init has found the library.
        if (!libsAvailable) return;
        try {
            aiHelpClass = Class.forName("com.lanvelor.fnsdk.tool.aihelp.AIHelpSDK");
            Method init = aiHelpClass.getDeclaredMethod("init", Context.class, String.class);
            init.invoke(null, context, language);

        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    public void showAIHelpCustomer(String showType, String packageName, String uid) {
        if (!libsAvailable || aiHelpClass == null){
            return;
        }

        // Type "2" opens robot-then-human chat, "3" opens human chat with the package name, and
        // "1" or any other value opens the robot chat.
        switch (showType) {
            case "1":
                showRobotConversation(uid);
                break;
            case "2":
                try {
                    Method showHuman = aiHelpClass.getMethod("showConversationRobotAndHuman", String.class);
                    showHuman.invoke(null, uid);
                } catch (Exception e) {
                    Ut.logCommonException(e);
                }
                break;
            case "3":
                try {
                    Method showHuman = aiHelpClass.getMethod("showConversationHuman", String.class, String.class);
                    showHuman.invoke(null, packageName, uid);
                } catch (Exception e) {
                    Ut.logCommonException(e);
                }
                break;
            default:
                showRobotConversation(uid);
        }
    }


    public void updateAIHelpSDKInfo(String level, String serverId, String serverName, String vip, String userName, JSONObject customInfo) {
        if (libsAvailable && aiHelpClass != null) {
            try {
                // The six parameter types must match the tool's method exactly, or getMethod
                // throws and the failure is only logged.
                Method updateUserInfo = aiHelpClass.getMethod("updateUserInfo", String.class, String.class, String.class, String.class, String.class, JSONObject.class);
                updateUserInfo.invoke(null, level, serverId, serverName, vip, userName, customInfo);
            } catch (Exception e) {
                Ut.logCommonException(e);
            }
        }
    }


    public void updateAiHelpLanguage(String language) {
        if (libsAvailable && aiHelpClass != null) {
            try {
                Method updateAiHelpLanguage = aiHelpClass.getMethod("updateAiHelpLanguage", String.class);
                updateAiHelpLanguage.invoke(null, language);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


    /**
     * Called from showAIHelpCustomer only after its check that aiHelpClass is not null.
     */
    private void showRobotConversation(String uid){
        try {
            Method showRobot = aiHelpClass.getMethod("showConversationRobot", String.class);
            showRobot.invoke(null, uid);
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    @Override
    public void release() {

    }

}

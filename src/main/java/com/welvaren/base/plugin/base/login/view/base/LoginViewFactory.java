/*
 * Supplies the login-related views through one shared factory instance. getInstance first tries to
 * build a class looked up by name, which must be a LoginViewFactory subtype, and uses this base
 * class when that lookup, construction or cast fails. Callers get whichever object was built and
 * call its create methods. Here those methods build the default cancel-account views and return
 * null for the other views.
 */
package com.welvaren.base.plugin.base.login.view.base;

import android.content.Context;

import com.welvaren.base.plugin.base.login.view.cancel.ui.BaseCancelUserVerifyView;
import com.welvaren.base.plugin.base.login.view.cancel.ui.BaseCancelUserView;
import com.welvaren.base.plugin.base.login.view.cancel.ui.DefaultCancelUserVerifyView;
import com.welvaren.base.plugin.base.login.view.cancel.ui.DefaultCancelUserView;
import com.welvaren.base.plugin.base.login.view.forgetpwd.ui.BaseViewForgetPwd;
import com.welvaren.base.plugin.base.login.view.login.ui.BaseViewLogin;
import com.welvaren.base.plugin.base.login.view.logout.ui.BaseViewLogout;
import com.welvaren.base.plugin.base.login.view.protocol.ui.BaseProtocolView;
import com.welvaren.base.plugin.base.login.view.welback.ui.BaseViewWelBack;

import java.lang.reflect.Constructor;

/**
 * <p>
 * Description: 登录相关界面的产品
 * </p>
 *
 */
public class LoginViewFactory {
    /**
     * Set only inside getInstance and then returned on every later call; nothing in this class
     * resets it.
     */
    private static LoginViewFactory instance;

    public static LoginViewFactory getInstance() {
        if (instance == null) {
            synchronized (LoginViewFactory.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building a second instance after another thread has already set it.
                if (instance == null) {
                    // 优先使用插件提供的实现，找不到时使用默认实现
                    try {
                        // getConstructor() finds only a public no-argument constructor, so the
                        // named class must declare one.
                        Constructor constructor = Class.forName("com.welvaren.plugin.base.login.a.b").getConstructor();
                        instance = (LoginViewFactory) constructor.newInstance();
                    } catch (Exception e) {
                        // Any failure lands here: the class is missing, has no public constructor,
                        // its constructor throws, or the ClassCastException from the cast above.
                        instance = new LoginViewFactory();
                    }
                }
            }
        }
        return instance;
    }

    public BaseCancelUserView createCancelUserView(Context context) {
        return new DefaultCancelUserView(context);
    }

    public BaseCancelUserVerifyView createCancelUserVerifyView(Context context) {
        return new DefaultCancelUserVerifyView(context);
    }

    /**
     * The base class returns null for this and the next views; an instance loaded by getInstance
     * is a LoginViewFactory subtype and can override them.
     */
    public BaseViewLogin createLoginView(Context context) {
        return null;
    }

    public BaseViewLogout createLogoutView(Context context) {
        return null;
    }

    public BaseViewWelBack createWelBackView(Context context) {
        return null;
    }

    public BaseViewForgetPwd createForgetPwdView(Context context) {
        return null;
    }

    public BaseProtocolView createProtocolView(Context context) {
        return null;
    }


}

package com.welvaren.net;

import android.content.Context;

import com.welvaren.utils.Ut;

import java.lang.reflect.Method;

/**
 * Hands a host component's calls to its plugin implementation: for the owner a.b.&lt;plugin&gt;.Name
 * of the given kind (1 activity, 2 receiver, 3 service) that is
 * com.welvaren.plugin.&lt;plugin&gt;.&lt;kind&gt;.Name, made with its no-argument constructor.
 * Without an implementation calls do nothing.
 */
public class PluginProxy {
    private static final String[] KINDS = {"", "activity", "receiver", "service"};

    private final Object impl;

    private PluginProxy(Object impl) {
        this.impl = impl;
    }

    public static PluginProxy create(Context context, Object owner, int kind) {
        Class<?> ownerClass = owner.getClass();
        String pkg = ownerClass.getPackage().getName();
        String name = "com.welvaren.plugin." + pkg.substring(pkg.lastIndexOf('.') + 1) + "."
                + KINDS[kind] + "." + ownerClass.getSimpleName();
        try {
            return new PluginProxy(Class.forName(name).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Ut.logBaseE("PluginProxy", "no plugin implementation " + name + ": " + e);
            return new PluginProxy(null);
        }
    }

    // The method's result, or null when there is none or it failed
    public Object invoke(String method, Class[] types, Object[] args) {
        if (impl == null) {
            return null;
        }
        try {
            Method m = impl.getClass().getMethod(method, types);
            return m.invoke(impl, args);
        } catch (Exception e) {
            Ut.logBaseException("PluginProxy " + method, e);
            return null;
        }
    }
}

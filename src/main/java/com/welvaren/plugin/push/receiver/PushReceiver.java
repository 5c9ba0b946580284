package com.welvaren.plugin.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welvaren.utils.Ut;

/**
 * The push plugin's side of hw.push.PushReceiver: a message broadcast (c2dm RECEIVE) goes, with
 * its data, to the app's messaging service (the one that handles com.google.firebase.MESSAGING_EVENT).
 */
public class PushReceiver {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            Ut.logBaseI("PushReceiver", "ignored: " + intent.getAction());
            return;
        }
        Intent message = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(message, 0);
        if (service == null) {
            Ut.logBaseE("PushReceiver", "no messaging service");
            return;
        }
        message.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        context.startService(message);
    }
}

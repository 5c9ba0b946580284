/*
 * Turns Firebase data messages into local notifications through the PushNotifier singleton, acting
 * only when the payload has a trigger_operation key. The title, description and message_id values
 * are passed through unchanged. An "open_url" operation also passes the url value, and any other
 * operation uses the overload without a URL. The icon comes from scanning installed packages for
 * this app's own package name.
 */
package com.welvaren.hw.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFcmListenerService
  extends FirebaseMessagingService
{
  @Override
  public void onMessageReceived(RemoteMessage message)
  {
    Map data = message.getData();
    Log.i("InfoManager", "onMessageReceived");
    Log.i("sdk log", "data:" + data.toString());
    if (data.containsKey("trigger_operation"))
    {
      // Only trigger_operation is checked, so title, description and message_id are dereferenced
      // directly and each must be present in the payload.
      String title = data.get("title").toString();
      String content = data.get("description").toString();
      String messageId = data.get("message_id").toString();
      String triggerOperation = data.get("trigger_operation").toString();
      Log.i("InfoManager", "messageId:" + messageId);
      int appIcon = getPackageIcon(getApplicationContext(), getPackageName());
      if ("open_url".equals(triggerOperation))
      {
        String url = data.get("url").toString();
        PushNotifier.getInstance().showNotification(getApplicationContext(), messageId, appIcon, title, content, url, getPackageName());
        // Returning here keeps the URL-less notification below from also being shown.
        return;
      }
      PushNotifier.getInstance().showNotification(getApplicationContext(), messageId, appIcon, title, content, getPackageName());
    }
  }

  // Returns the icon resource of the first installed package matching the name, or 0.
  public static int getPackageIcon(Context context, String packageName)
  {
    List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
    if ((installedPackages != null) && (installedPackages.size() >= 1))
    {
      int j = 0;
      while (j < installedPackages.size())
      {
        PackageInfo info = installedPackages.get(j);
        // The comparison ignores case, and the first match wins.
        if (info.packageName.equalsIgnoreCase(packageName)) {
          return info.applicationInfo.icon;
        }
        j += 1;
      }
    }
    return 0;
  }
}

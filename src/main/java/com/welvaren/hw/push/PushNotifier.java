/*
 * Posts push messages as system notifications through one lazily created instance. The tap intent
 * views the URL when there is one, or else launches the given package. It is wrapped in an
 * immutable PendingIntent, the channel is created on Android 8 and later, and the notification is
 * posted with the message id as tag and id 0. Posting the same id again replaces the earlier
 * notification.
 */
package com.welvaren.hw.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Posts a push message as a notification, one per message id. A tap opens the url when there is
 * one, otherwise the app.
 */
public class PushNotifier {
  private static final String CHANNEL_ID = "welvaren_push";
  private static PushNotifier sInstance;

  public static synchronized PushNotifier getInstance()
  {
    if (sInstance == null) {
      sInstance = new PushNotifier();
    }
    return sInstance;
  }

  public void showNotification(Context context, String messageId, int iconRes, String title, String content, String pkg)
  {
    showNotification(context, messageId, iconRes, title, content, null, pkg);
  }

  public void showNotification(Context context, String messageId, int iconRes, String title, String content, String url, String pkg)
  {
    Intent intent;
    if (url != null && url.length() > 0) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    } else {
      // getLaunchIntentForPackage returns null for a package with no launch entry; the
      // notification then has no tap action.
      intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
    }
    PendingIntent tap = null;
    if (intent != null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The request code is the message id's hash, so messages with different ids keep separate
      // PendingIntents, while FLAG_UPDATE_CURRENT refreshes the one for a repeated id.
      tap = PendingIntent.getActivity(context, messageId.hashCode(), intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
      builder = new Notification.Builder(context, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(context);
    }
    // a package without an icon still needs a valid small icon
    builder.setSmallIcon(iconRes != 0 ? iconRes : android.R.drawable.sym_def_app_icon)
        .setContentTitle(title)
        .setContentText(content)
        .setContentIntent(tap)
        .setAutoCancel(true);
    nm.notify(messageId, 0, builder.build());
  }
}

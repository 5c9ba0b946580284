/*
 * Feeds push Intents to the app under Robolectric and reads back what NotificationManager posted.
 * message builds an Intent with the push extras. deliver runs MyFcmListenerService on it. tap
 * returns the Intent held in a notification's PendingIntent, which shows where a tap on it leads.
 * The second test enters through a broadcast instead, so the receiver's path to the service is
 * covered too.
 */
package realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.welvaren.hw.push.MyFcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J37: push messages as FCM delivers them to the app's service, and the c2dm broadcast through PushReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every message carries the same extras; the title derives from the id, e.g. "m1" gives "Event
     * m1".
     */
    private static Intent message(String action, String id, String trigger) {
        return new Intent(action).putExtra("trigger_operation", trigger).putExtra("message_id", id)
                .putExtra("title", "Event " + id).putExtra("description", "Come back").putExtra("from", "sender");
    }

    /** FCM hands the message to the manifest's MESSAGING_EVENT service. */
    private void deliver(Intent intent) {
        // create() then startCommand(0, 1) runs onCreate and one onStartCommand, with flags 0 and
        // startId 1.
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tap(Notification n) {
        // Robolectric keeps the Intent a PendingIntent wraps, so the test can see what a tap would
        // launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void j37_openUrlMessagePostsANotificationThatOpensTheUrl() {
        deliver(message("com.google.firebase.MESSAGING_EVENT", "m1", "open_url").putExtra("url", "https://example.com/news"));
        // This message has no trigger_operation and posts nothing, hence one notification in all.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "no trigger"));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Event m1", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, tap(posted.get(0)).getAction());
        // The url extra becomes the data of an ACTION_VIEW Intent.
        assertEquals(Uri.parse("https://example.com/news"), tap(posted.get(0)).getData());
    }

    @Test
    public void j37_broadcastToPushReceiverReachesThePluginWhichHandsItToTheService() {
        // setPackage makes the broadcast explicit to this app, so its own receiver gets it.
        app.sendBroadcast(message("com.google.android.c2dm.intent.RECEIVE", "m2", "open_game").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper; idling it runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a started service without running it, so the test delivers that same
        // Intent by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the plugin started no service", started);
        assertEquals(MyFcmListenerService.class.getName(), started.getComponent().getClassName());
        deliver(started);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Event m2", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // no url: a tap opens the game
        assertEquals("demo.MainActivity", tap(posted.get(0)).getComponent().getClassName());
        // The launcher category makes the tap start the game as if from the home screen.
        assertTrue(tap(posted.get(0)).hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}

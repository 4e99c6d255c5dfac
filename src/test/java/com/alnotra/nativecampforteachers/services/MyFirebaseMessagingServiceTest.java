/*
 * Feeds RemoteMessage objects straight to MyFirebaseMessagingService.onMessageReceived and checks
 * the notifications posted through the NotificationManager shadow and the badge count that
 * Launcher catches. A notification part and a JSON "notification" data entry are each expected to
 * post one notification on channel ALNOTRA_NOTIFICATION whose tap opens MainActivity. A "badge"
 * data entry is expected to set the launcher badge only when it is above zero.
 */
package com.alnotra.nativecampforteachers.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alnotra.nativecampforteachers.Launcher;
import com.alnotra.nativecampforteachers.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService mService;
    private NotificationManager mManager;

    @Before
    public void setUp() {
        Launcher.install();
        mService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        mManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Receives the message and returns the notifications that it posted. */
    private List<Notification> receive(RemoteMessage message) {
        // Clearing first leaves only the notifications posted by this message.
        mManager.cancelAll();
        mService.onMessageReceived(message);
        return shadowOf(mManager).getAllNotifications();
    }

    private void assertPosted(String title, String body, List<Notification> posted) {
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("ALNOTRA_NOTIFICATION", notification.getChannelId());
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved Intent must name MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationPartAndDataNotificationEachPostANotificationThatOpensMainActivity() {
        assertPosted("T1", "B1", receive(new RemoteMessage(new RemoteMessage.Notification("T1", "B1"), null)));
        // A data-only message carries its title and body as a JSON string under "notification".
        assertPosted("T2", "B2", receive(new RemoteMessage(null,
                Map.of("notification", "{\"title\":\"T2\",\"body\":\"B2\"}"))));
    }

    @Test
    public void malformedDataNotificationPostsNoneAndBadgeAboveZeroIsSet() {
        // JSON that does not parse posts nothing, yet the badge entry is still read and sent.
        assertTrue(receive(new RemoteMessage(null, Map.of("notification", "{bad", "badge", "4"))).isEmpty());
        assertEquals(4, (int) Launcher.badge());
        // A count of 0 sends no badge broadcast, so the last count stays 4.
        receive(new RemoteMessage(null, Map.of("badge", "0")));
        assertEquals(4, (int) Launcher.badge());
    }
}
